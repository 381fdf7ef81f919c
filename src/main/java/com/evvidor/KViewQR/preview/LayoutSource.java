/*
 * Keeps the content of up to 16 preview slots, each a ViewSouceData naming a device database id
 * and channel, and the layout that decides how many of them are shown. open() opens the device and
 * favorite database adapters and allocates the 16 empty slots; the database methods, setMainSource
 * and close() depend on it having run. setMainSource resets the slots in place and refills them
 * either from one device's channels or from a saved favorite's string, which saveFavorite writes.
 * The reInit methods turn the device and favorite tables into row maps for list adapters.
 */
package com.evvidor.KViewQR.preview;

import android.content.Context;
import android.database.Cursor;

import com.evvidor.KViewQR.DeviceInfo;
import com.evvidor.KViewQR.DevicesDBAdapter;
import com.evvidor.KViewQR.FavoriteDBAdapter;
import com.evvidor.KViewQR.R;
import com.evvidor.KViewQR.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class LayoutSource {
	/**
	 * value is the number of slots a layout shows; LAY_MAX_CNT carries 16, the size
	 * buildMaxViewSrcData gives the slot list.
	 */
	public enum ELayoutType {
		NONE(0), LAY_1(1), LAY_2X2(4), LAY_3X3(9), LAY_4X4(16), LAY_MAX_CNT(16);

		private final int value;

		private ELayoutType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	};

	public enum ESourceType {
		NONE, FAVORITE, DEVICE, MAX;
		
		ESourceType()
		{
		}
	};

	public static class ViewSouceData {
		boolean isAvailable= false;
		public String virtulPos = "";
		public String dvrDBId = "";
		public String chNo = "";

		ViewSouceData(){};
		
		ViewSouceData(ViewSouceData src){
			isAvailable = src.isAvailable;
			virtulPos= src.virtulPos;
			dvrDBId = src.dvrDBId;
			chNo= src.chNo;
		}
		
		public static void resetData(ViewSouceData data){
			data.isAvailable = false;
			data.dvrDBId = "";
			data.chNo = "";
			data.virtulPos = "";
		}
		
		public static void copyto(ViewSouceData src, ViewSouceData des){

			des.isAvailable = src.isAvailable;
			des.virtulPos= src.virtulPos;
			des.dvrDBId = src.dvrDBId;
			des.chNo= src.chNo;
		}
		
		/**
		 * Swaps field values rather than objects, so each slot object, and anything holding a
		 * reference to it, keeps its identity while the contents trade places.
		 */
		public static void switchData(ViewSouceData vf1, ViewSouceData vf2)
		{
			ViewSouceData tmp = new ViewSouceData();
			tmp.isAvailable = vf1.isAvailable;
			tmp.virtulPos= vf1.virtulPos;
			tmp.dvrDBId = vf1.dvrDBId;
			tmp.chNo= vf1.chNo;

			vf1.isAvailable = vf2.isAvailable;
			vf1.virtulPos = vf2.virtulPos;
			vf1.dvrDBId = vf2.dvrDBId;
			vf1.chNo= vf2.chNo;
			
			vf2.isAvailable = tmp.isAvailable;
			vf2.virtulPos = tmp.virtulPos;
			vf2.dvrDBId = tmp.dvrDBId;
			vf2.chNo= tmp.chNo;
		}
	};

	public ELayoutType layoutType = ELayoutType.LAY_2X2;
	/**
	 * Empty until open(), then 16 reused slot objects; the index is the slot position, matching i
	 * / VIEW_DATA_COL_CNT when a favorite is loaded.
	 */
	public ArrayList<ViewSouceData> viewSrcDataList = new ArrayList<ViewSouceData>();
	
	private ESourceType activitySourceType = ESourceType.NONE;
	private String Name = "";
	
	private Context owner = null;
	private DevicesDBAdapter mDevDBHelper = null;
	private FavoriteDBAdapter mFavDBHelper = null;
	
	private ArrayList<HashMap<String, Object>> favListData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> devListData = new ArrayList<HashMap<String, Object>>();

	// if viewDataDBId equal -1, it mean settings to default one screen
	public static final int LAYOUT_DEFAULT = -1;
	public static final int LAYOUT_ONLY_CHANGE_LAYOUT = -2;

	public LayoutSource(Context _parent){
		owner = _parent;
	}
	
	public LayoutSource(Context parent, ESourceType _sourceType){
		owner = parent;
		activitySourceType = _sourceType;
	}
	
	public void open()
	{
		mDevDBHelper = new DevicesDBAdapter(owner);
		mDevDBHelper.open();
		mFavDBHelper = new FavoriteDBAdapter(owner);
		mFavDBHelper.open();
		
		buildMaxViewSrcData(viewSrcDataList);
	}
	
	public void close(){
		mDevDBHelper.close();
		mFavDBHelper.close();
	}
	
	/**
	 * Squares the ordinal, which for NONE through LAY_4X4 equals getValue: LAY_3X3 has ordinal 3,
	 * giving 9.
	 */
	public static int getLayoutViewMaxCnt(ELayoutType lt){
		int cnt =lt.ordinal();
		
		return (cnt*cnt);
	}
	
	/**
	 * Resets each slot in place instead of rebuilding, so references to the slot objects stay
	 * valid.
	 */
	private void restViewSrcDataList(ArrayList<ViewSouceData> _viewSrcDataList)
	{
		for (int i=0; i<_viewSrcDataList.size(); i++){
			ViewSouceData vsd = _viewSrcDataList.get(i);
			ViewSouceData.resetData(vsd);
		}
	}
	
	public boolean isDevEmpty()
	{
		// Stays true when the query throws, so a failure reads the same as an empty device table.
		boolean ret = true;
		Cursor cur = null;
		try{
			cur = mDevDBHelper.getAllRecords();
			if(cur.getCount()>0){
				ret = false;
			}
			cur.close();
		}catch(Exception e){
			if(cur!=null)
				cur.close();
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Only a DEVICE source looks up the alias; a failed lookup and every other source give an
	 * empty string.
	 */
	public String getDevTitle(long dataDBId){
		
		if (activitySourceType == ESourceType.DEVICE)
		{
			try {
				Cursor cur = mDevDBHelper.getItem(dataDBId);
				DeviceInfo info = new DeviceInfo();
				info.setDataFromCursor(cur);
				cur.close();
				return info.alias;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (activitySourceType == ESourceType.FAVORITE)
		{
			return "";
		}
		return "";
	}
	
	public void setMainSource(ESourceType _sourceType, long viewDataDBId)
	{
		activitySourceType = _sourceType;
		try {
			// Cleared first so no slot keeps a source from the previous call, even when a later
			// step throws.
			restViewSrcDataList(viewSrcDataList);
			// default: one screen
			if(viewDataDBId == LAYOUT_DEFAULT){
				// LAYOUT_DEFAULT takes precedence over the source type and leaves every slot
				// empty.
				layoutType = ELayoutType.LAY_1;
			}
			else if (_sourceType == ESourceType.DEVICE) // device: set dvr db id and channel no. for each view
			{
				Cursor cur = mDevDBHelper.getItem(viewDataDBId);
				DeviceInfo info = new DeviceInfo();
				info.setDataFromCursor(cur);
				cur.close();
				// Example: ch_numb "6" gives LAY_3X3 with 9 slots, so channels 0 to 5 fill slots 0
				// to 5, all with this device id; a 20-channel device fills only the 16 slots of
				// LAY_4X4.
				layoutType = getLayoutType(info.ch_numb);
				int ch_number = Integer.valueOf(info.ch_numb);
				int viewMaxCnt = getLayoutViewMaxCnt(layoutType);
				
				for (int i=0; i< ch_number; i++)
                {
					if(i<viewMaxCnt){
						ViewSouceData data = viewSrcDataList.get(i);
						data.dvrDBId = String.valueOf(viewDataDBId);
						data.chNo = String.valueOf(i);
						data.isAvailable = true;
					}
				}
			} else if (_sourceType == ESourceType.FAVORITE){
				Cursor cur = mFavDBHelper.getItem(viewDataDBId);
				FavoriteInfo info = new FavoriteInfo();
				info.setDataFromCursor(cur);
				cur.close();
				//parse view data.
				layoutType = info.layoutType;
				
				// Even indexes hold dvr ids and the next odd index the channel, and a positive
				// limit keeps trailing empty fields. Example: "3,0,,,5,1" puts device 3 channel 0
				// in slot 0, leaves slot 1 empty and puts device 5 channel 1 in slot 2.
				String[] viewsInfoArray = info.viewsDataString.split(",", info.viewsDataString.length());
				for(int i=0; i< viewsInfoArray.length; i++){
					if ((i%FavoriteInfo.VIEW_DATA_COL_CNT)==0)
					{
						String dvrID = viewsInfoArray[i];
						// An empty id marks an unused slot, which stays reset.
						if (!dvrID.isEmpty()) {
							int virtualPos = i / FavoriteInfo.VIEW_DATA_COL_CNT;
							ViewSouceData srcData = viewSrcDataList.get(virtualPos);
							srcData.dvrDBId = viewsInfoArray[i + 0];
							srcData.chNo = viewsInfoArray[i + 1];
							srcData.isAvailable = true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are only printed: the slots stay reset and layoutType keeps whatever was
			// assigned before the failure.
			e.printStackTrace();
		}
	}
	
	public void setLayoutType(ELayoutType _layoutType){
		layoutType = _layoutType;
	}
	
	public ELayoutType getLayoutType(){
		return layoutType;
	}
	
	/**
	 * Maps a channel count to a square layout: 1 gives LAY_1, 2 to 4 LAY_2X2, 5 to 9 LAY_3X3 and
	 * more than 9 LAY_4X4; zero or less throws, as does text that is not a number.
	 */
	private ELayoutType getLayoutType(String chNumber) throws Exception{
		ELayoutType lt = ELayoutType.NONE;
		int number = Integer.valueOf(chNumber);
		
		if(number>9){
			lt = ELayoutType.LAY_4X4;
		}
		else if(number>4){
			lt = ELayoutType.LAY_3X3;
		}
		else if(number>1){
			lt = ELayoutType.LAY_2X2;
		}
		else if(number<=0){
			throw new Exception("chNumber error");
		}
		else {
			lt = ELayoutType.LAY_1;
		}
		
		return lt;
	}
	
	/**
	 * Replaces every slot with a new object, as many as the layout's square count, so references
	 * to the old slots no longer see changes.
	 */
	private void reBuildViewSrcData(ArrayList<ViewSouceData> _viewSrcDataList, ELayoutType lt)
	{
		_viewSrcDataList.clear();
		
		int max_cnt = getLayoutViewMaxCnt(lt);
		
		for(int i=0; i< max_cnt; i++){
			ViewSouceData vi = new ViewSouceData();
			_viewSrcDataList.add(vi);
		}
	}
	
	/**
	 * Always gives 16 fresh slots, enough for any layout up to LAY_4X4, so a change of layout
	 * needs no reallocation.
	 */
	public static void buildMaxViewSrcData(ArrayList<ViewSouceData> _viewSrcDataList){
		_viewSrcDataList.clear();
		
		int cnt = ELayoutType.LAY_MAX_CNT.getValue();
		
		// MAX with each layout viewSrcData
		for(int i=0; i< cnt; i++){
			ViewSouceData vi = new ViewSouceData();
			_viewSrcDataList.add(vi);
		}
	}
	
	/**
	 * Builds one map per device row; the list is cleared only once a cursor exists, and rows added
	 * before an exception remain. Keys match FavoriteAdapter's names except that no position key
	 * is stored, and password and channels are added.
	 */
	public void reInit_lvDataFavDev(ArrayList<HashMap<String, Object>> _listData)
	{
		Cursor cur = null;
		
		try {
			cur = mDevDBHelper.getAllRecords();
			
			if (cur == null) return;
			
			_listData.clear();
			cur.moveToFirst();
			
			// One DeviceInfo is reused for all rows; each map holds the values it had when that
			// row was read.
			DeviceInfo info = new DeviceInfo();
			
			while (!cur.isAfterLast()) {
				info.setDataFromCursor(cur);
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				
		          map.put("image", 
		        		  Utility.getChanelIcon(info.ch_numb));
		          map.put("title", info.alias);
		          map.put("content", info.address);
		          map.put("selected", false);
		          map.put("password", info.password);  
		          map.put("channels", info.ch_numb);  
                  
	              map.put("id", String.valueOf(info.id));
	              
	              _listData.add(map);
	        
	              cur.moveToNext();
			}
				
			cur.close();
			
		} catch (Exception e) {
			if (cur != null)
				cur.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * getAllRecords runs outside the try, so its exceptions reach the caller. Each row stores its
	 * running index under ITEM_KEY_LIST_ITEM_POS, which FavoriteAdapter needs: the third row gets
	 * 2.
	 */
	public void reInit_lvDataFavFav(ArrayList<HashMap<String, Object>> _listData)
	{
		Cursor cur = mFavDBHelper.getAllRecords();
		
		try {
			
			if (cur == null) return;
			
			_listData.clear();
			cur.moveToFirst();

			FavoriteInfo info = new FavoriteInfo();
			int listItemPos = 0;
			while (!cur.isAfterLast()) {
				
				long id = cur.getLong(cur.getColumnIndex("_id"));
                String favoriteName = cur.getString(1);
				
                HashMap<String, Object> map = new HashMap<String, Object>();
                
	            map.put(FavoriteAdapter.ITEM_KEY_IMAGE, R.drawable.dvr_icon_00ch);
	            map.put(FavoriteAdapter.ITEM_KEY_TITLE, favoriteName);
	            map.put(FavoriteAdapter.ITEM_KEY_CONTENT, "");
	            map.put(FavoriteAdapter.ITEM_KEY_SELECTED, false);
	            map.put(FavoriteAdapter.ITEM_KEY_ID, String.valueOf(id));
	            map.put(FavoriteAdapter.ITEM_KEY_LIST_ITEM_POS, listItemPos);
	        
	              _listData.add(map);
	                                
	              cur.moveToNext();
	              listItemPos++;
			}	              
				
			cur.close();
			
		} catch (Exception e) {
			cur.close();
			e.printStackTrace();
		}
	}
	
	/**
	 * layoutType is an ELayoutType ordinal and viewsData the slots' "dvr id,channel" pairs joined
	 * by commas, an empty pair for an empty slot, as setMainSource reads them back.
	 */
	public void saveFavorite(String name, int layoutType, String viewsData){
		mFavDBHelper.InsertItem(name, layoutType, viewsData);
	}
}
