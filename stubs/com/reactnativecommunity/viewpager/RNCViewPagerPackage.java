// Stand-in for the ReactPackage of the npm package @react-native-community/viewpager: it registers nothing (see stubpackages.EmptyReactPackage).
package com.reactnativecommunity.viewpager;

import stubpackages.EmptyReactPackage;

public class RNCViewPagerPackage extends EmptyReactPackage {
}
