package com.valrino.fitness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.valrino.fitness.database.dao.BgmDao;
import com.valrino.fitness.manager.entity.Bgm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists audio files and saves the tapped one as background music for the roleId and courseId
 * passed in.
 */
public class MusicDialog extends CommonActivity {

	private final String TAG = "MusicDialog";
	
	private ListView listView;
	private BgmDao bgmDao;
	private String roleId;
	private int courseId;
	private String musicPath;
	ArrayList<HashMap<String, Object>> arrItems;
	public static int SELECT_ITEM = 0;
	
	@Override
	protected void onDestroy() {
		listView = null;
		bgmDao = null;
		roleId = null;
		musicPath = null;
		arrItems = null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isResolution1080()) {
			setContentView(R.layout.music_dialog_1);
		} else {
			setContentView(R.layout.music_dialog);
		}
		listView = (ListView) findViewById(R.id.list_music);
		bgmDao = new BgmDao(this);
		Intent intent = getIntent();
		roleId = intent.getStringExtra("roleId");
		// courseId falls back to 1 when the caller sends none.
		courseId = intent.getIntExtra("courseId", 1);// 获取courseId参数
		arrItems = bgmDao.scanAllAudioFiles();
		
		Log.i(TAG, "arrItems : "+arrItems);
		SimpleAdapter mySimpleAdapter;
		
		if(isResolution1080()) {
			// The keys "musicTitle" and "time" must match the keys in the maps returned by
			// scanAllAudioFiles.
			mySimpleAdapter = new SimpleAdapter(this, arrItems,
					R.layout.list_music_item_1, new String[] { "musicTitle", "time" }, new int[] {
							R.id.music_txt_name, R.id.music_txt_time });
		} else {
			mySimpleAdapter = new SimpleAdapter(this, arrItems,
					R.layout.list_music_item, new String[] { "musicTitle", "time" }, new int[] {
							R.id.music_txt_name, R.id.music_txt_time });
		}

		listView.setAdapter(mySimpleAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获得点击项的map对象
				HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// Every row must contain "musicFileUrl"; a missing key throws on toString().
				Log.i(TAG, map.get("musicFileUrl").toString());
				Log.i("ForBGM", "MusicDialog roleId : " + roleId);
				Log.i("ForBGM", "MusicDialog courseId : " + courseId);
				musicPath = map.get("musicFileUrl").toString();
				Log.i("ForBGM", musicPath);
				// 创建
				Bgm bgm = new Bgm();
				bgm.setRoleId(roleId);
				bgm.setCourseId(courseId);
				bgm.setMusicPath(musicPath);
				
				Log.i(TAG, "bgm : "+bgm.toString());
				// Updates when hasBgm finds an existing entry, so a second pick does not insert
				// another row.
				if (bgmDao.hasBgm(bgm)) {
					bgmDao.updateBgm(bgm);
				} else {
					bgmDao.insertBgm(bgm);
				}
				Toast.makeText(MusicDialog.this, "音乐已更新", Toast.LENGTH_SHORT).show();
				MusicDialog.this.finish();
			}
		});
	}
}
