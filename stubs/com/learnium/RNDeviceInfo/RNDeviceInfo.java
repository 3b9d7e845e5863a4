// Stand-in for the ReactPackage of the npm package react-native-device-info: it registers nothing (see stubpackages.EmptyReactPackage).
package com.learnium.RNDeviceInfo;

import stubpackages.EmptyReactPackage;

public class RNDeviceInfo extends EmptyReactPackage {
}
