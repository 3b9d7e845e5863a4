// Stand-in for the ReactPackage of the npm package react-native-view-pdf: it registers nothing (see stubpackages.EmptyReactPackage).
package com.rumax.reactnative.pdfviewer;

import stubpackages.EmptyReactPackage;

public class PDFViewPackage extends EmptyReactPackage {
}
