/*
 * Records microphone audio to .amr files in external storage and plays them back, with recording
 * started and stopped either by the image buttons or by rolling the phone. Accelerometer and
 * magnetic readings are combined into an orientation, and its roll angle drives two small state
 * machines, istart and iend. The start machine only advances while no recorder exists. startrec
 * and stoprec create and release the single MediaRecorder, refresh the file list and swap which
 * buttons are enabled. One MediaPlayer, made in onCreate, is reused for every playback until
 * onDestroy, and sensors are only listened to between onResume and onPause.
 */
package com.tallalio;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	private MediaRecorder mediarecorder;
	private MediaPlayer mediaplayer;
	private ImageView imgStop, imgRecord, imgPlay, imgEnd;
	private TextView txtRec, txtsensor;
	private ListView lstRec;
	private File recPATH, recFile;
	private String temFile;
	private List<String> lstArray = new ArrayList<String>();
	/**
	 * cListItem is the index into lstArray of the last tapped recording, 0 until one is tapped.
	 * istart runs 0 to 3 through the start sequence and holds -1 once a turn has started
	 * recording.
	 */
	private int cListItem = 0, istart;
	/**
	 * The end sequence counter, 0 to 3, advanced only while istart is -1.
	 */
	private int iend;
	// 多功能Sensor管理Class
	private SensorManager sensorMgr;
	// 震动及影音装置
	private Vibrator vibrator;
	// 转向识别流程: 滚转角先到-1~-3之间, 再小于-3, 再大于2时开始录音
	float[] magnetic_values = null;// 方向
	float[] accelerometer_values = null;// 梯度
	SensorEventListener slistener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				// The system may reuse an event's values array for later events, so a copy is
				// kept.
				accelerometer_values = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				magnetic_values = event.values.clone();
				break;
			}
			// Nothing is computed until both sensors have reported at least once.
			if (magnetic_values != null && accelerometer_values != null) {
				float[] R = new float[9];
				float[] values = new float[3];
				SensorManager.getRotationMatrix(R, null, accelerometer_values,
						magnetic_values);
				// values receives azimuth, pitch and roll in radians; values[2] is the roll, which
				// lies between -π and π.
				SensorManager.getOrientation(R, values);
				// Example: a roll of -2 moves to 1, then -3.1 moves to 2. Above 2 moves to 3,
				// which is the jump the roll makes when it turns past -π and wraps to near +π.
				if (mediarecorder == null) {
					switch (istart) {
					case 0:
						if (values[2] < -1 && values[2] > -3) {
							istart = 1;
						}
						break;
					case 1:
						if (values[2] < -3) {
							istart = 2;
						}
						// In state 1 a return above -1 drops back to 0. This check and the one
						// above can't both hold for one reading.
						if (values[2] > -1) {
							istart = 0;
						}
						break;
					case 2:
						if (values[2] > 2) {
							istart = 3;
						}
						break;
					}
				}
				// Reaching 3 starts recording and parks the start machine at -1 so the end machine
				// runs. Otherwise the roll and both states are shown.
				if (istart == 3) {
					startrec("Start by turn");
					istart = -1;
				} else {
					txtsensor.setText("0" + values[2] + " start " + istart
							+ " end " + iend);
				}
				// Example: -2.5 moves to 1, then -1.5 moves to 2, then 0.3 moves to 3 and stops
				// recording. In state 1 a jump straight to 1.5 first sets 2 and is then reset to
				// 0.
				if (istart == -1) {
					switch (iend) {
					case 0:
						if (values[2] < -2 && values[2] > -3) {
							iend = 1;
						}
						break;
					case 1:
						if (values[2] > -2) {
							iend = 2;
						}
						if (values[2] > 1) {
							iend = 0;
						}
						break;
					case 2:
						if (values[2] > 0) {
							iend = 3;
						}
						break;
					}
					if (iend == 3) {
						stoprec();
						iend = 0;
						istart = 0;
					}
				}
			}
		}
	};
	private AdView adView;

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 体现Layout对象
		lstRec = (ListView) findViewById(R.id.lstRec);
		imgStop = (ImageView) findViewById(R.id.imgStop);
		imgRecord = (ImageView) findViewById(R.id.imgRecord);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgEnd = (ImageView) findViewById(R.id.imgEnd);
		txtRec = (TextView) findViewById(R.id.txtRec);
		txtsensor = (TextView) findViewById(R.id.txtsensor);
		// 设定选择录音时的Listener
		lstRec.setOnItemClickListener(lstListener);
		// 录音的存放位置
		recPATH = Environment.getExternalStorageDirectory();
		// 初始化MediaPlayer
		mediaplayer = new MediaPlayer();
		// 停止钮无法启用
		imgDisable(imgStop);
		recList();
		// 设定启用对应的imageButton
		imgRecord.setOnClickListener(listener);
		imgStop.setOnClickListener(listener);
		imgPlay.setOnClickListener(listener);
		imgEnd.setOnClickListener(listener);
		// 设定系统服务
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		// On a fresh activity the recorder field is still null, so the else branch runs and both
		// machines start at 0.
		if (null != mediarecorder) {
			istart = -1;
			iend = 0;// 等待结束录音
		} else {
			istart = 0;
			iend = 0;
		}
		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		TableLayout ll = (TableLayout) findViewById(R.id.TableLayout1);
		ll.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
	}

	// 注册Sensor
	@Override
	protected void onResume() {
		super.onResume();
		// The || stops at the first failed registration, and any failure drops all listening,
		// because the orientation needs both sensors.
		if (!sensorMgr.registerListener(slistener,
				sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI)
				|| !sensorMgr.registerListener(slistener,
						sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_UI)) {
			Log.w("OrientationEx", "sensor not found!");
			sensorMgr.unregisterListener(slistener);
		}
	}

	// 关闭Sensor
	@Override
	protected void onPause() {
		super.onPause();
		sensorMgr.unregisterListener(slistener);
	}

	// Frees the player, and the microphone if a recording is still running.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mediarecorder) {
			mediarecorder.release();
			mediarecorder = null;
		}
		mediaplayer.release();
	}

	// 为日期补零
	protected String add0(int itime) {
		// Pads one-digit values, so 7 gives "07" while 12 stays "12".
		if (itime < 10) {
			return "0" + itime;
		} else {
			return itime + "";
		}
	}

	// 开始录音
	public void startrec(String smsg) {
		Time now = new Time();
		now.setToNow();// 系统当前时间
		// The name is R followed by year, month, day, hour, minute and second. Time.month counts
		// from 0, so March, month 2, becomes "03". Two recordings in the same second get the same
		// path.
		temFile = "R" + add0(now.year) + add0(now.month + 1)
				+ add0(now.monthDay) + add0(now.hour) + add0(now.minute)
				+ add0(now.second);
		recFile = new File(recPATH + "/" + temFile + ".amr");
		// The recorder is reused after reset if it exists, otherwise it is created.
		if (mediarecorder == null) {
			mediarecorder = new MediaRecorder();
		} else {
			mediarecorder.reset();
		}

		// MediaRecorder needs the source, then the format, then the encoder and the output file,
		// all before prepare().
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);

		mediarecorder.setOutputFile(recFile.getAbsolutePath());
		try {
			mediarecorder.prepare();
			vibrator.vibrate(200);
			mediarecorder.start();
			smsg = getString(R.string.turnoff);
			txtRec.setText(smsg);
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG)
					.show();
			// Nothing records, so the recorder goes and the buttons stay as they were.
			mediarecorder.release();
			mediarecorder = null;
			return;
		}
		// The buttons only change once recording has really started.
		imgDisable(imgRecord);
		imgDisable(imgPlay);
		imgEnable(imgStop);
	}

	// 按下停止按钮后=>停止录音 & 播放
	public void stoprec() {
		// A playing file is stopped first. Otherwise an active recording is stopped, the
		// recorder is released and nulled, and both turn sequences are reset, so a turn can
		// start the next recording however this one was stopped.
		if (mediaplayer.isPlaying()) {
			// reset() stops playback and returns the player to idle, so playSong can give it a new
			// source.
			mediaplayer.reset();
		} else if (null != mediarecorder) {
			mediarecorder.stop();
			mediarecorder.release();
			mediarecorder = null;
			istart = 0;
			iend = 0;
			// recFile still names the file that startrec just wrote.
			txtRec.setText(getString(R.string.stop) + recFile.getName());
			recList();
		}
		// The pattern waits 0 ms, vibrates 200, pauses 100 and vibrates 400; -1 plays it once. It
		// runs even when nothing was playing or recording.
		long[] pattern = { 0, 200, 100, 400 }; // OFF/ON/OFF/ON...
		vibrator.vibrate(pattern, -1);
		imgEnable(imgRecord);
		imgEnable(imgPlay);
		imgDisable(imgStop);
	}

	// 录音列表
	public void recList() {
		// Clearing first keeps repeated scans from adding duplicates.
		lstArray.clear();
		// listFiles() gives null when the storage can't be read.
		File[] files = recPATH.listFiles();
		for (File file : files == null ? new File[0] : files) {
			// The extension match ignores case.
			if (file.getName().toLowerCase().endsWith(".amr")) {
				lstArray.add(file.getName());
			}
		} // adapter
		// With no .amr files no adapter is set.
		if (lstArray.size() > 0) {
			ArrayAdapter<String> adaRec = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, lstArray);

			lstRec.setAdapter(adaRec);
		}
	}

	// 使功能失去作用
	public void imgDisable(ImageView image) {
		image.setEnabled(false);
	}

	// 使功能起作用
	public void imgEnable(ImageView image) {
		image.setEnabled(true);
	}

	/**
	 * A single listener is shared by all four buttons and switches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgRecord:
				startrec("Start by click");
				break;

			case R.id.imgStop:
				stoprec();
				break;
			case R.id.imgPlay:
				// Plays the last tapped item, or the first one if none has been tapped;
				// with no recordings, nothing.
				if (cListItem < lstArray.size()) {
					// The path is built the same way startrec builds recFile.
					playSong(recPATH + "/" + lstArray.get(cListItem));
				}
				break;
			case R.id.imgEnd:
				finish();
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener lstListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// 播放所选录音
			cListItem = position;
			// position indexes lstArray directly, since the adapter was built from that list.
			playSong(recPATH + "/" + lstArray.get(cListItem));
		}
	};

	private void playSong(String path) {
		try {
			// Resetting first lets a player that is playing or finished accept a new source.
			mediaplayer.reset();// 把您的音频文件路径放到setDataSource()函数中
			mediaplayer.setDataSource(path);
			mediaplayer.prepare();// 准备播放
			mediaplayer.start();// 开始播放
			txtRec.setText(getString(R.string.playing) + lstArray.get(cListItem));
			imgDisable(imgRecord);
			imgDisable(imgPlay);
			imgEnable(imgStop);
			// When playback finishes, the buttons return to the idle layout that stoprec also
			// restores.
			mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					txtRec.setText(lstArray.get(cListItem)
							+ "播完！");
					imgEnable(imgRecord);
					imgEnable(imgPlay);
					imgDisable(imgStop);
				}

			});
		} catch (IOException e) {
			// On failure the buttons keep their current state.
			Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returning true makes the inflated menu shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
}
