// Stand-in for the ReactPackage of the npm package react-native-svg: it registers nothing (see stubpackages.EmptyReactPackage).
package com.horcrux.svg;

import stubpackages.EmptyReactPackage;

public class SvgPackage extends EmptyReactPackage {
}
