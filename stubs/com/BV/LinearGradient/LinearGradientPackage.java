// Stand-in for the ReactPackage of the npm package react-native-linear-gradient: it registers nothing (see stubpackages.EmptyReactPackage).
package com.BV.LinearGradient;

import stubpackages.EmptyReactPackage;

public class LinearGradientPackage extends EmptyReactPackage {
}
