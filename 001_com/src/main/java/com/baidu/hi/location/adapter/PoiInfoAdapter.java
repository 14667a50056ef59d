/*
 * Adapts a list of PoiInfo results into rows showing name, address and a check mark on the
 * selected entry. The list is held by reference, not copied. setPoiList and the constructors store
 * the caller's list, and clearList, addPoiList and promotePoi change it in place. None of these
 * methods refreshes the view. promotePoi moves or inserts the selected point at the top, and
 * getView marks the entry that matches it by location and name.
 */
package com.baidu.hi.location.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class PoiInfoAdapter extends BaseAdapter {

    //位置列表
    private List<PoiInfo> poiList = null;
    //需要选中的位置
    private PoiInfo selectedPoi;

    /**
     * When non-null, promotePoi leaves an existing match in its place instead of moving it to the
     * top.
     */
    private PoiInfo currentPoi;
    /**
     * Values 200 and 201 hide the address of the first row in getView.
     */
    private int searchType;//查询类型

    private Context context;

    public PoiInfoAdapter(Context context,List<PoiInfo> poiList) {
        this.context = context;
        this.poiList = poiList;
    }

    public PoiInfoAdapter(Context context,List<PoiInfo> poiList,PoiInfo currentPoi,int searchType) {
        this.context = context;
        this.poiList = poiList;
        this.currentPoi = currentPoi;
        this.searchType = searchType;
    }

    //清空列表
    public void clearList() {
        this.poiList.clear();
    }

    /**
     * If a matching entry exists and currentPoi is null, the entry moves to index 0; for example,
     * [A,B,C] with C matching gives [C,A,B]. If nothing matches, selectedPoi itself is inserted at
     * index 0. A null argument only clears the selection.
     */
    public void promotePoi(PoiInfo selectedPoi){
        boolean hasPoint = false;

        if(selectedPoi!=null){
            for(PoiInfo poi : poiList){
                if(isSameLocation(poi.location,selectedPoi.location)){
                    hasPoint = true;
                    if(currentPoi==null) {
                        // Removing during the for-each is followed at once by break, so iteration
                        // never continues over the modified list.
                        poiList.remove(poi);
                        poiList.add(0,poi);
                    }
                    break;
                }
            }
            if (!hasPoint) {
                poiList.add(0, selectedPoi);
            }
        }
        this.selectedPoi = selectedPoi;
    }

    public void setPoiList(List<PoiInfo> poiList){
        this.poiList = poiList;
    }

    public void addPoiList(List<PoiInfo> poiList){
       this.poiList.addAll(poiList);
    }

    public void setSelectedPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
    }

    public void setCurrentPoi(PoiInfo currentPoi){
        this.currentPoi = currentPoi;
    }

    public void setSearchType(int type){
        this.searchType = type;
    }

    /**
     * Two points count as the same when their coordinates are equal or they are less than 1 metre
     * apart. Null arguments are not checked.
     */
    public boolean isSameLocation(LatLng one,LatLng two){
        if((one.latitude==two.latitude&&one.longitude==two.longitude)
                ||(DistanceUtil.getDistance(one,two)<1)){
            return true;
        }
        return false;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return poiList==null?0:poiList.size();
    }

    @Override
    public Object getItem(int pos) {
        if(poiList == null){
            return null;
        }
        // Out-of-range positions are not guarded and throw from the list.
        return poiList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // New rows inflate the layout and cache their views in a ViewHolder tag; recycled rows
        // reuse that tag.
        if(null == view){
            view = LayoutInflater.from(context).inflate(R.layout.location_map_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView)view.findViewById(R.id.tv_location_name);
            viewHolder.addressText = (TextView)view.findViewById(R.id.tv_location_addr);
            viewHolder.checkIcon = (ImageView)view.findViewById(R.id.img_check);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        PoiInfo poiInfo = poiList.get(pos);

        // Visibility is set in both branches, because recycled rows keep the state of the row they
        // last showed.
        if(StringUtils2.isNotEmpty(poiInfo.name)){
            viewHolder.tvName.setVisibility(View.VISIBLE);
            viewHolder.tvName.setText(poiInfo.name);
        }else{
            viewHolder.tvName.setVisibility(View.GONE);
        }
        if(StringUtils2.isNotEmpty(poiInfo.address)){
            viewHolder.addressText.setVisibility(View.VISIBLE);
            viewHolder.addressText.setText(poiInfo.address);
        }else{
            viewHolder.addressText.setVisibility(View.GONE);
        }

        //查询类型为201或200时，第一项不显示地址
        if(pos==0&&(searchType == 201||searchType == 200)){
            viewHolder.addressText.setVisibility(View.GONE);
        }

        // A row is checked only if its location matches the selected POI and both have the same
        // non-null name, so a nearby point with a different name stays unchecked.
        if(selectedPoi != null && isSameLocation(selectedPoi.location,poiInfo.location)
                && selectedPoi.name != null && selectedPoi.name.equals(poiInfo.name)){
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Holds the row's views so getView avoids repeated findViewById on recycled rows.
     */
    private class ViewHolder{
        private TextView tvName;
        private TextView addressText;
        private ImageView checkIcon;
    }
}
