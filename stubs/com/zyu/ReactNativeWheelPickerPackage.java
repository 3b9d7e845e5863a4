// Stand-in for the ReactPackage of the npm package react-native-wheel-picker: it registers nothing (see stubpackages.EmptyReactPackage).
package com.zyu;

import stubpackages.EmptyReactPackage;

public class ReactNativeWheelPickerPackage extends EmptyReactPackage {
}
