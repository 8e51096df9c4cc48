/*
 * Over CommonData: the CircleListData post, its share data, and CircleCommentItems comments with a
 * totalCount string.
 */
package com.valderel.asthma.fromdata;

import java.util.List;

public class GetCommentFromData extends CommonData {
    public String totalCount;
    public CircleListData consult;
    public TopShareData shareExtra;
    public List<CircleCommentItems> dataList;
}
