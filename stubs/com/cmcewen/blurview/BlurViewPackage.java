// Stand-in for the ReactPackage of the npm package @react-native-community/blur: it registers nothing (see stubpackages.EmptyReactPackage).
package com.cmcewen.blurview;

import stubpackages.EmptyReactPackage;

public class BlurViewPackage extends EmptyReactPackage {
}
