// Stand-in for the ReactPackage of the npm package react-native-fast-image: it registers nothing (see stubpackages.EmptyReactPackage).
package com.dylanvann.fastimage;

import stubpackages.EmptyReactPackage;

public class FastImageViewPackage extends EmptyReactPackage {
}
