package kr.melvizo.chumdansoft.driverhelper2;

import java.util.ArrayList;

/**
 * A named group holding its child entries as strings. It starts with no children.
 */
public class myGroup {
    public String groupName;
    //하위 항목들을 포함해야 하므로 ArrayList를 이용
    public ArrayList<String> child;

    myGroup(String name) {
        groupName = name;
        child = new ArrayList<String>();
    }
}
