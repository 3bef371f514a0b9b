/*
 * Backs an expandable list with a list of group maps and a parallel list of child-map lists, where
 * the i-th child list holds the children of the i-th group. Each call to getGroupView or
 * getChildView inflates a new row, fills its text from fixed map keys, and returns the row's inner
 * RelativeLayout instead of the inflated root. Group and child ids are plain positions, and
 * hasStableIds reports them as unstable.
 */
package cn.com.ixvelor.popmanage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.popmanage_v2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyExpandableListAdapter extends BaseExpandableListAdapter
{

    private Context m_Context = null;

    private LayoutInflater lInflater = null;

    /**
     * Holds the row built by the most recent view call; each call to either stub overwrites it.
     */
    private RelativeLayout ri = null;

    /**
     * Replaced by the constructor's argument; indexes here must line up with childData.
     */
    private List<Map<String, Object>> groupData = new ArrayList<Map<String, Object>>();

    /**
     * Outer index is the group position and inner index the child position, so its size must match
     * groupData.
     */
    private List<List<Map<String, Object>>> childData = new ArrayList<List<Map<String, Object>>>();

    public MyExpandableListAdapter(Context ct, List<Map<String, Object>> group, List<List<Map<String, Object>>> child)
    {
        m_Context = ct;
        lInflater = LayoutInflater.from(m_Context);
        groupData = group;
        childData = child;
    }

    public Object getChild(int groupPosition, int childPosition)
    {
        // An out-of-range group or child position throws IndexOutOfBoundsException from List.get.
        return childData.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        // The id is unique only within one group; child 0 of every group gets id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        return getChildViewStub(childData.get(groupPosition).get(childPosition));
    }

    private View getChildViewStub(Map<String, Object> m)
    {
        Resources localResources = m_Context.getResources();
        // The layout is inflated through an explicit parser, which is closed once inflation has
        // finished reading it.
        XmlResourceParser parser = localResources.getLayout(R.layout.hotlineitemchild);
        ViewGroup childRow = (ViewGroup) lInflater.inflate(parser, null);
        parser.close();
        // The RelativeLayout found inside the inflated row is what gets returned to the list.
        ri = (RelativeLayout) childRow.findViewById(R.id.queryitem1);

        TextView t = (TextView) ri.findViewById(R.id.sign_toptv1);
        // Each map must hold this key, because a missing value makes toString throw
        // NullPointerException.
        t.setText(m.get("sign_toptv1").toString());

        TextView t0 = (TextView) ri.findViewById(R.id.sign_squtext);
        t0.setText(m.get("sign_squtext").toString());

        ImageView iv = (ImageView) ri.findViewById(R.id.Imagejt_sign1);
        // Every child row gets the same indicator drawable, whatever its data.
        iv.setBackgroundResource(R.drawable.hi_popup_ok);

        return ri;
    }

    public int getChildrenCount(int groupPosition)
    {
        return childData.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition)
    {
        return groupData.get(groupPosition);
    }

    public int getGroupCount()
    {
        return groupData.size();
    }

    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        return getGroupViewStub(groupData.get(groupPosition), isExpanded);
    }

    private View getGroupViewStub(Map<String, Object> m, boolean isExpanded)
    {
        ViewGroup groupHeader = (ViewGroup) lInflater.inflate(R.layout.hotlineitem, null);
        ri = (RelativeLayout) groupHeader.findViewById(R.id.queryitem);

        TextView t = (TextView) ri.findViewById(R.id.sign_toptv);
        t.setText(m.get("sign_toptv").toString());

        ImageView iv = (ImageView) ri.findViewById(R.id.Imagejt_sign);

        ImageView preimg = (ImageView) ri.findViewById(R.id.hotlineitem_preimg);

        // Expanded groups show the next-page arrow and collapsed groups the previous-page arrow;
        // the list calls this again when a group toggles, so the arrow follows its state.
        if (isExpanded)
        {
            iv.setBackgroundResource(R.drawable.chat_next_page_nor);
        } else
        {
            iv.setBackgroundResource(R.drawable.chat_prev_page_nor);
        }

        return ri;
    }

    public boolean hasStableIds()
    {
        // False tells the list that ids may change, since they are only positions.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
