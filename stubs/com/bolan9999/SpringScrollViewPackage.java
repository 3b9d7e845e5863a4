// Stand-in for the ReactPackage of the npm package react-native-spring-scrollview: it registers nothing (see stubpackages.EmptyReactPackage).
package com.bolan9999;

import stubpackages.EmptyReactPackage;

public class SpringScrollViewPackage extends EmptyReactPackage {
}
