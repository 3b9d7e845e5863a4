// Stand-in for the ReactPackage of the npm package react-native-syan-image-picker: it registers nothing (see stubpackages.EmptyReactPackage).
package com.reactlibrary;

import stubpackages.EmptyReactPackage;

public class RNSyanImagePickerPackage extends EmptyReactPackage {
}
