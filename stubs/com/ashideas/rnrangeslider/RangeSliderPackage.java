// Stand-in for the ReactPackage of the npm package react-native-range-slider: it registers nothing (see stubpackages.EmptyReactPackage).
package com.ashideas.rnrangeslider;

import stubpackages.EmptyReactPackage;

public class RangeSliderPackage extends EmptyReactPackage {
}
