// Stand-in for the ReactPackage of the npm package rn-fetch-blob: it registers nothing (see stubpackages.EmptyReactPackage).
package com.RNFetchBlob;

import stubpackages.EmptyReactPackage;

public class RNFetchBlobPackage extends EmptyReactPackage {
}
