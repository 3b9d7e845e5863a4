// Stand-in for the ReactPackage of the npm package react-native-document-picker: it registers nothing (see stubpackages.EmptyReactPackage).
package io.github.elyx0.reactnativedocumentpicker;

import stubpackages.EmptyReactPackage;

public class DocumentPickerPackage extends EmptyReactPackage {
}
