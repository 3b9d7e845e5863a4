// Stand-in for the ReactPackage of the npm package react-native-webview: it registers nothing (see stubpackages.EmptyReactPackage).
package com.reactnativecommunity.webview;

import stubpackages.EmptyReactPackage;

public class RNCWebViewPackage extends EmptyReactPackage {
}
