// Stand-in for the ReactPackage of the npm package @react-native-community/netinfo: it registers nothing (see stubpackages.EmptyReactPackage).
package com.reactnativecommunity.netinfo;

import stubpackages.EmptyReactPackage;

public class NetInfoPackage extends EmptyReactPackage {
}
