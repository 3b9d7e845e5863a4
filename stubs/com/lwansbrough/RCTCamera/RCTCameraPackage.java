// Stand-in for the ReactPackage of the npm package react-native-camera: it registers nothing (see stubpackages.EmptyReactPackage).
package com.lwansbrough.RCTCamera;

import stubpackages.EmptyReactPackage;

public class RCTCameraPackage extends EmptyReactPackage {
}
