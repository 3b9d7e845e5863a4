// Stand-in for the ReactPackage of the npm package react-native-video: it registers nothing (see stubpackages.EmptyReactPackage).
package com.brentvatne.react;

import stubpackages.EmptyReactPackage;

public class ReactVideoPackage extends EmptyReactPackage {
}
