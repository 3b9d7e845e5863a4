// Stand-in for the ReactPackage of the npm package react-native-image-picker: it registers nothing (see stubpackages.EmptyReactPackage).
package com.imagepicker;

import stubpackages.EmptyReactPackage;

public class ImagePickerPackage extends EmptyReactPackage {
}
