// Stand-in for the ReactPackage of the npm package react-native-dark-mode: it registers nothing (see stubpackages.EmptyReactPackage).
package com.codemotionapps.reactnativedarkmode;

import stubpackages.EmptyReactPackage;

public class DarkModePackage extends EmptyReactPackage {
}
