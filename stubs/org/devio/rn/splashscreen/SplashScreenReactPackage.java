// Stand-in for the ReactPackage of the npm package react-native-splash-screen: it registers nothing (see stubpackages.EmptyReactPackage).
package org.devio.rn.splashscreen;

import stubpackages.EmptyReactPackage;

public class SplashScreenReactPackage extends EmptyReactPackage {
}
