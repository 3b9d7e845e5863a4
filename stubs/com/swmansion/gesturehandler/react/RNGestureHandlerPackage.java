// Stand-in for the ReactPackage of the npm package react-native-gesture-handler: it registers nothing (see stubpackages.EmptyReactPackage).
package com.swmansion.gesturehandler.react;

import stubpackages.EmptyReactPackage;

public class RNGestureHandlerPackage extends EmptyReactPackage {
}
