// Stand-in for the ReactPackage of the npm package @react-native-community/cameraroll: it registers nothing (see stubpackages.EmptyReactPackage).
package com.reactnativecommunity.cameraroll;

import stubpackages.EmptyReactPackage;

public class CameraRollPackage extends EmptyReactPackage {
}
