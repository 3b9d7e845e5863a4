// Stand-in for the ReactPackage of the npm package aurora-imui-react-native: it registers nothing (see stubpackages.EmptyReactPackage).
package cn.jiguang.imui.messagelist;

import stubpackages.EmptyReactPackage;

public class ReactIMUIPackage extends EmptyReactPackage {
}
