// Stand-in for the ReactPackage of the npm package react-native-fs: it registers nothing (see stubpackages.EmptyReactPackage).
package com.rnfs;

import stubpackages.EmptyReactPackage;

public class RNFSPackage extends EmptyReactPackage {
}
