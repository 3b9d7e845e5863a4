// Stand-in for the ReactPackage of the npm package react-native-orientation: it registers nothing (see stubpackages.EmptyReactPackage).
package com.github.yamill.orientation;

import stubpackages.EmptyReactPackage;

public class OrientationPackage extends EmptyReactPackage {
}
