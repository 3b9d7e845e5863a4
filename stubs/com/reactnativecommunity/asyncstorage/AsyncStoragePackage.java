// Stand-in for the ReactPackage of the npm package @react-native-community/async-storage: it registers nothing (see stubpackages.EmptyReactPackage).
package com.reactnativecommunity.asyncstorage;

import stubpackages.EmptyReactPackage;

public class AsyncStoragePackage extends EmptyReactPackage {
}
