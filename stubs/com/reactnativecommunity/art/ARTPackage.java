// Stand-in for the ReactPackage of the npm package @react-native-community/art: it registers nothing (see stubpackages.EmptyReactPackage).
package com.reactnativecommunity.art;

import stubpackages.EmptyReactPackage;

public class ARTPackage extends EmptyReactPackage {
}
