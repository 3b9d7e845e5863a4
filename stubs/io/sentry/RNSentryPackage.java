// Stand-in for the ReactPackage of the npm package @sentry/react-native: it registers nothing (see stubpackages.EmptyReactPackage).
package io.sentry;

import stubpackages.EmptyReactPackage;

public class RNSentryPackage extends EmptyReactPackage {
}
