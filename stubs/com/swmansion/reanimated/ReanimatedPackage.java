// Stand-in for the ReactPackage of the npm package react-native-reanimated: it registers nothing (see stubpackages.EmptyReactPackage).
package com.swmansion.reanimated;

import stubpackages.EmptyReactPackage;

public class ReanimatedPackage extends EmptyReactPackage {
}
