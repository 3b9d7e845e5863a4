// Stand-in for the ReactPackage of the npm package react-native-toast: it registers nothing (see stubpackages.EmptyReactPackage).
package com.remobile.toast;

import stubpackages.EmptyReactPackage;

public class RCTToastPackage extends EmptyReactPackage {
}
