/*
 * Lets a doctor write advice text for one patient, attach up to three images from the shared
 * Bimp.tempSelectBitmap list, and send it to the server. onCreate reads the patient details from
 * the intent extras and the login values from the "com.alvavia.expert.login" preferences, then
 * Init wires the views and restores the draft saved by onPause. On send, a worker thread takes
 * each image in turn: it writes the image to cache/sendReport/img.png, save() shrinks it into
 * srcPath, and uploadFile() posts it and appends its URL to UrlPathList. sendAdviceThread then
 * posts the signed advice, and the handlers Handler acts on the reply on the main thread.
 */
package com.alvavia.lifecareexpertapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvavia.lifecareexpertapp.R;
import com.alvavia.lifecareexpertapp.application.MyApplication;
import com.alvavia.lifecareexpertapp.db.DatabaseHelper;
import com.alvavia.lifecareexpertapp.entity.ImageVo;
import com.alvavia.lifecareexpertapp.utils.Bimp;
import com.alvavia.lifecareexpertapp.utils.FileUtils;
import com.alvavia.lifecareexpertapp.utils.GetSign;
import com.alvavia.lifecareexpertapp.utils.HttpUtil;
import com.alvavia.lifecareexpertapp.utils.ImageItem;
import com.alvavia.lifecareexpertapp.utils.PictureUtil;
import com.alvavia.lifecareexpertapp.utils.PublicWay;
import com.alvavia.lifecareexpertapp.utils.Res;
import com.alvavia.lifecareexpertapp.view.MyProgressDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加新建图文信息
 *
 */
public class SendReportActivity extends BaseActivity {

	private Context context = this;/* 上下文 */
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private View parentView;
	private LinearLayout lay_add;
	private LinearLayout lay_report_template;
	private LinearLayout lay_history;
	private TextView btn_cancel;
	private TextView btn_send;
	private EditText et_cotent;
	private TextView textview_patient_name;
	private String patientName;
	private String patientImgUrl;
	private String patientPhone;
	private String linkManId;
	private String exptId;
	private String content;
	private String seq;
	private Resources resources;
	private ImageView ico_del;
	private MyProgressDialog myProgressDialog;
	private DatabaseHelper databaseHelper;
	private ArrayList<ImageVo> imgUrl;
	private String userName;
	private String password;
	private String sessionId;
	private String sessionToken;
	private String title;
	private LinearLayout lay_cotent;
	private String patientSex;
	private String patientAge;
	private String patientStat;
	private String bindingTime;
	/**
	 * Upload endpoint built on HttpUtil.ip. uploadFile posts each compressed image here and
	 * expects a JSON reply holding "fileUrl".
	 */
	private String actionUrl = HttpUtil.ip +"lcp-laop/rest/laop/common/upload?method=uploadFile&fileType=1";
	/**
	 * Set in onCreate to cache/compress/small_img.png. save() writes this exact file, because it
	 * prefixes "small_" to "img.png", and uploadFile() reads it, so the two paths must stay in
	 * step.
	 */
	private String srcPath;
	private static String respCode;
	public static Bitmap bimap;
	/**
	 * Request code passed by photo() and matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private SharedPreferences sharedPreferences;
	private int count = 0;
	private boolean hiddenAdviceBtn = false;
	private TextView btn_add_ico;
	private TextView btn_report_template;
	private TextView btn_history;

	/**
	 * Holds one {"attachName":"","attachPath":url} object per uploaded image. uploadFile appends
	 * to it from worker threads and sendAdviceThread sends it as adviceAttach.
	 */
	private JSONArray UrlPathList = new JSONArray();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Res.init(this);
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.getActivities().add(this);
		databaseHelper = new DatabaseHelper(this);
		srcPath = new File(new File(getCacheDir(), "compress"), "small_img.png")
				.getPath();
		// getExtras() is read for every value, so the starting intent must carry an extras Bundle;
		// a missing key gives null.
		patientPhone = getIntent().getExtras().getString("patientPhone");
		System.out.println("---1--"+new Date().getTime());
		linkManId = getIntent().getExtras().getString("linkManId");
		patientSex = getIntent().getExtras().getString("patientSex");
		patientAge = getIntent().getExtras().getString("patientAge");
		patientName = getIntent().getExtras().getString("patientName");
		// The flag arrives as a string: Boolean.parseBoolean gives true only for "true", in any
		// case, and false for null or anything else.
		hiddenAdviceBtn = Boolean.parseBoolean(getIntent().getExtras()
				.getString("hiddenAdviceBtn"));
		patientStat = getIntent().getExtras().getString("patientStat");
		System.out.println("patientStat-" + patientStat);
		bindingTime = getIntent().getExtras().getString("bindingTime");
		patientImgUrl = getIntent().getExtras().getString("patientImgUrl");
		System.out.println("---2--"+new Date().getTime());
		title = getIntent().getExtras().getString("title");
		content = getIntent().getExtras().getString("content");
		seq = getIntent().getExtras().getString("seq");
		System.out.println("content==" + content);
		sharedPreferences = getSharedPreferences("com.alvavia.expert.login",
				MODE_PRIVATE);
		System.out.println("---3--"+new Date().getTime());
		// A key that is missing is read as "", so an expert who is not logged in sends empty
		// session values.
		userName = sharedPreferences.getString("userName", ""); // 登录的账号
		password = sharedPreferences.getString("password", ""); // 密码
		sessionId = sharedPreferences.getString("sessionId", ""); // sessionId
		sessionToken = sharedPreferences.getString("sessionToken", "");
		exptId = sharedPreferences.getString("exptId", "");
		System.out.println("---4--"+new Date().getTime());
		imgUrl = new ArrayList<ImageVo>();
		bimap = BitmapFactory
				.decodeResource(getResources(), R.drawable.ico_report_add_f);
		// Registering here lets onKeyDown finish this screen along with the other listed
		// activities.
		PublicWay.activityList.add(this);
		parentView = getLayoutInflater().inflate(R.layout.send_report, null);
		setContentView(parentView);
		Init();
		// When the intent carries a seq, the passed title and content are written to the
		// "template" record with that seq through DatabaseHelper.updateAdvice.
		if (seq != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", title);
			map.put("content", content);
			databaseHelper.updateAdvice("template", seq, map);
			System.out.println("---5--"+new Date().getTime());
		}
		System.out.println("---6--"+new Date().getTime());
	}

	/**
	 * Binds the views, sets up every click handler, fills the text field from the saved draft and
	 * the passed content, and attaches the image grid adapter.
	 */
	public void Init() {

		lay_add = (LinearLayout) findViewById(R.id.lay_add);
		lay_report_template = (LinearLayout) findViewById(R.id.lay_report_template);
		lay_history = (LinearLayout) findViewById(R.id.lay_history);
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_send = (TextView) findViewById(R.id.btn_send);
		et_cotent = (EditText) findViewById(R.id.et_cotent);
		textview_patient_name = (TextView) findViewById(R.id.textview_patient_name);
		lay_cotent = (LinearLayout) findViewById(R.id.lay_cotent);
		btn_add_ico = (TextView) findViewById(R.id.btn_add_ico);
		btn_report_template = (TextView) findViewById(R.id.btn_report_template);
		btn_history = (TextView) findViewById(R.id.btn_history);

		// With an English locale the three action labels are set to text size 12.
		if (getResources().getConfiguration().locale.getLanguage()
				.equalsIgnoreCase("en")) {
			btn_add_ico.setTextSize(12);
			btn_report_template.setTextSize(12);
			btn_history.setTextSize(12);
		}

		// A tap anywhere in the content area focuses the text field and toggles the soft keyboard.
		lay_cotent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_cotent.requestFocus();
				InputMethodManager im = (InputMethodManager) et_cotent
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String contents = et_cotent.getText().toString();
				// The advice must hold at least 20 characters: 19 shows the error_advice toast,
				// while 20 starts the upload.
				if (contents.length() < 20) {
					Toast.makeText(SendReportActivity.this,
							getResources().getString(R.string.error_advice), Toast.LENGTH_LONG)
							.show();
				} else {
					myProgressDialog = MyProgressDialog
							.createDialog(SendReportActivity.this);
					myProgressDialog.setMessage(getResources().getString(
							R.string.upload_advice));
					myProgressDialog.show();
					if (myProgressDialog.isShowing()) {
						// Passing null to putString removes the "report_template_content" key, so
						// the saved draft is cleared when a send starts. onPause later writes
						// whatever text the field then holds.
						Thread t2 = new Thread() {
							@Override
							public void run() {
								String save_report_template_content = null;
								SharedPreferences settings = getSharedPreferences(
										"saveReportTemplate", MODE_PRIVATE);

								Editor editor = settings.edit();

								editor.putString("report_template_content",
										save_report_template_content);

								editor.commit();
								super.run();
							}
						};
						t2.start();
						// Each try sends only the images it uploads itself.
						UrlPathList = new JSONArray();
						// The images are saved and uploaded off the UI thread, which stays free
						// while the dialog shows.
						new Thread() {
							public void run() {
								try {
									// Each image overwrites the same img.png and small_img.png, so
									// the images have to be processed one after another; the join
									// below keeps that order.
									for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
										SavePicInLocal(Bimp.tempSelectBitmap.get(i)
												.getBitmap());
										save(new File(new File(getCacheDir(),
												"sendReport"), "img.png").getPath());
										// The upload runs on its own thread. The outer thread
										// waits for it before the next image's files are
										// overwritten.
										Thread t1 = new Thread() {
											public void run() {
												try {
													uploadFile();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

										};
										t1.start();
										// join() waits until this image's upload returns. Uploads
										// therefore run one at a time, in list order, and UrlPathList is
										// complete before sendAdviceThread starts below.
										t1.join();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								System.out.println("UrlPathList=="
										+ UrlPathList.length());
								// An image that did not upload stops the send with the busy message.
								if (UrlPathList.length() < Bimp.tempSelectBitmap.size()) {
									handlers.sendEmptyMessage(2);
								} else {
									new Thread(sendAdviceThread).start();
								}
							}
						}.start();
					}
				}
			}
		});

		// Cancel opens DiseaseHistoryActivity2 with the patient extras and hiddenAdviceBtn
		// "false". This screen is not finished here.
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SendReportActivity.this,
						DiseaseHistoryActivity2.class);

				intent.putExtra("patientName", patientName);
				intent.putExtra("patientImgUrl", patientImgUrl);
				intent.putExtra("patientSex", patientSex);
				intent.putExtra("patientAge", patientAge);
				intent.putExtra("bindingTime", bindingTime);
				intent.putExtra("linkManId", linkManId);
				intent.putExtra("patientPhone", patientPhone);
				intent.putExtra("hiddenAdviceBtn", "false");
				intent.putExtra("patientStat", patientStat);

				startActivity(intent);
			}
		});

		// Opens AlbumActivity to pick images. The patient extras travel with the intent so the
		// next screens can come back to this patient.
		lay_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SendReportActivity.this,
						AlbumActivity.class);

				intent.putExtra("patientName", patientName);
				intent.putExtra("patientImgUrl", patientImgUrl);
				intent.putExtra("patientSex", patientSex);
				intent.putExtra("patientAge", patientAge);
				intent.putExtra("bindingTime", bindingTime);
				intent.putExtra("linkManId", linkManId);
				intent.putExtra("patientPhone", patientPhone);
				intent.putExtra("patientStat", patientStat);

				startActivity(intent);
			}
		});

		lay_report_template.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SendReportActivity.this,
						ReportTemplateActivity.class);

				intent.putExtra("patientName", patientName);
				intent.putExtra("patientImgUrl", patientImgUrl);
				intent.putExtra("patientSex", patientSex);
				intent.putExtra("patientAge", patientAge);
				intent.putExtra("bindingTime", bindingTime);
				intent.putExtra("linkManId", linkManId);
				intent.putExtra("patientPhone", patientPhone);
				intent.putExtra("patientStat", patientStat);

				startActivity(intent);
			}
		});

		lay_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SendReportActivity.this,
						HistoryActivity.class);

				intent.putExtra("patientName", patientName);
				intent.putExtra("patientImgUrl", patientImgUrl);
				intent.putExtra("patientSex", patientSex);
				intent.putExtra("patientAge", patientAge);
				intent.putExtra("bindingTime", bindingTime);
				intent.putExtra("linkManId", linkManId);
				intent.putExtra("patientPhone", patientPhone);
				intent.putExtra("patientStat", patientStat);

				startActivity(intent);
			}
		});

		// Restores the draft that onPause saved. A missing key reads as "", so with a passed
		// content and no draft the field shows the content alone.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"saveReportTemplate", MODE_PRIVATE);
		String save_report_template_content = sharedPreferences.getString(
				"report_template_content", "");
		// Draft and passed content are joined without a separator: draft "Rest well. " and content
		// "Drink water." show "Rest well. Drink water.".
		if (save_report_template_content != null && content != null) {
			et_cotent.setText(save_report_template_content + content);
		} else if (save_report_template_content != null && content == null) {
			et_cotent.setText(save_report_template_content);
		} else if (save_report_template_content == null && content != null) {
			et_cotent.setText(content);
		} else {
			et_cotent.setText("");
		}

		textview_patient_name.setText(patientName);

		// The grid shows the selected images, and its adapter reads Bimp.tempSelectBitmap
		// directly.
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);

	}

	public String getString(String s) {
		String path = null;
		// Null input gives "".
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	/**
	 * Refreshes the grid when the user returns from the album or gallery screens, which may have
	 * changed Bimp.tempSelectBitmap.
	 */
	protected void onRestart() {

		adapter.update();
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		/**
		 * Stored through the setter and returned by the getter; -1 means no cell has been
		 * selected.
		 */
		private int selectedPosition = -1;// 选中的位置
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		public int getCount() {
			// Three images give exactly three cells with no add tile. Two images give 3 cells, the
			// last being the add tile, and none give 1.
			if (Bimp.tempSelectBitmap.size() == 3) {
				return 3;
			}
			return (Bimp.tempSelectBitmap.size() + 1);
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates a cell only when no recycled view is given, and keeps its two ImageViews in
			// a ViewHolder tag so reused cells skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.image2 = (ImageView) convertView
						.findViewById(R.id.ico_del);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A reused cell may have been the hidden add tile.
			holder.image1.setVisibility(View.VISIBLE);

			// The cell just after the last image is the add tile, which has no delete icon.
			if (position == Bimp.tempSelectBitmap.size()) {
				holder.image1.setImageResource(R.drawable.ico_report_add_selector);
				holder.image2.setVisibility(View.GONE);
				// With no images the add tile sits at position 0 and is hidden, so lay_add is the
				// way to pick the first image.
				if (position == 3 || position == 0) {
					holder.image1.setVisibility(View.GONE);
				}

				holder.image1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Log.i("ddddddd", "----------");
						Intent intent = new Intent(SendReportActivity.this,
								AlbumActivity.class);

						intent.putExtra("patientName", patientName);
						intent.putExtra("patientImgUrl", patientImgUrl);
						intent.putExtra("patientSex", patientSex);
						intent.putExtra("patientAge", patientAge);
						intent.putExtra("bindingTime", bindingTime);
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", patientPhone);
						intent.putExtra("patientStat", patientStat);

						startActivity(intent);

					}
				});

			} else {
				// An image cell shows the bitmap and its delete icon. Tapping the bitmap opens it
				// in GalleryActivity.
				holder.image2.setVisibility(View.VISIBLE);
				holder.image1.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
				holder.image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SendReportActivity.this,
								GalleryActivity.class);
						// GalleryActivity receives "position" as the string "1" and "ID" as the
						// int index of the tapped image; "positionID" -1 gives no page a checked
						// state from the intent, so the selection stays as it is.
						intent.putExtra("position", "1");
						intent.putExtra("ID", position);
						intent.putExtra("positionID", "-1");
						startActivity(intent);
					}
				});
				holder.image2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing the last image resets Bimp.max to 0 as well, so loading()
						// starts its count again from zero.
						if (Bimp.tempSelectBitmap.size() == 1) {
							Bimp.tempSelectBitmap.clear();
							Bimp.max = 0;
							adapter.notifyDataSetChanged();
						} else {
							// remove(position) shifts the later images down one place;
							// notifyDataSetChanged redraws the cells so their positions match the
							// list again.
							Bimp.tempSelectBitmap.remove(position);
							Bimp.max--;
							adapter.notifyDataSetChanged();
						}

					}
				});
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image1;
			public ImageView image2;
		}

		/**
		 * On a worker thread, raises Bimp.max one step at a time until it equals the size of the
		 * selected list. Each step posts message 1, so the grid refreshes on the main thread.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						if (Bimp.max == Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					}
				}
			}).start();

		}

		/**
		 * Runs on the main thread: message 1 refreshes the grid and message 2 closes the progress
		 * dialog.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				case 2:
					myProgressDialog.dismiss();
					break;

				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Starts the camera. The result comes back to onActivityResult under TAKE_PICTURE.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The cap of three matches the grid limit in getCount().
			if (Bimp.tempSelectBitmap.size() < 3&& resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				// The "data" extra holds the camera's bitmap. It is saved under a millisecond
				// timestamp name through FileUtils and added to the shared selection.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmap(bm);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;
		}
	}

	/**
	 * Shrinks the image at path with PictureUtil.getSmallBitmap, re-encodes it as JPEG and writes
	 * it to cache/compress/small_<name>. With "img.png" that file is srcPath, which uploadFile
	 * sends next. Any failure is ignored.
	 */
	private void save(String path) {
		Log.d("11rrrrrrrr1", "ddwwwwwwwwwwwwwwwdddddddddddd");

		try {

			File f = new File(path);
			Bitmap bm = PictureUtil.getSmallBitmap(path);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			File compressDir = new File(getCacheDir(), "compress");
			if (!compressDir.exists()) {
				compressDir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(
					compressDir, "small_" + f.getName()));
			// The first pass of the loop repeats quality 100 before options drops. A 60 KB image
			// is encoded at 100, then 90, then 80, and so on, until the result is at most 20 KB.
			int options = 100;
			while (baos.toByteArray().length / 1024 > 20) { // 循环判断如果压缩后图片是否大于20kb,大于继续压缩
				baos.reset();// 重置baos即清空baos
				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			// Only the last encoding left in baos is written, so the file holds the first quality
			// that came in at 20 KB or less.
			fos.write(baos.toByteArray());
			System.out.println("baos.size()===" + baos.size());
			fos.close();
			baos.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Handles results from the send threads on the main thread. Message 2 is a failed upload or
	 * request, and message 4 carries the server's JSON reply.
	 */
	private Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 2:
				myProgressDialog.dismiss();
				Toast.makeText(SendReportActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
				break;
			case 4:
				JSONObject json = (JSONObject) msg.obj;
				try {
					// ret_code "0" means sent. The text field and the shared selection are cleared
					// and Bimp.max reset, so the next advice starts empty, and then the patient's
					// history screen opens.
					if ("0".equals(json.getString("ret_code"))) {
						myProgressDialog.dismiss();
						Toast.makeText(SendReportActivity.this, getResources().getString(R.string.send_success), Toast.LENGTH_LONG).show();

						et_cotent.setText("");
						Bimp.tempSelectBitmap.clear();
						Bimp.max = 0;


						Intent intent = new Intent(SendReportActivity.this,
								DiseaseHistoryActivity2.class);
						intent.putExtra("patientName", patientName);
						intent.putExtra("patientImgUrl", patientImgUrl);
						intent.putExtra("patientSex", patientSex);
						intent.putExtra("patientAge", patientAge);
						intent.putExtra("bindingTime", bindingTime);
						intent.putExtra("linkManId", linkManId);
						intent.putExtra("patientPhone", patientPhone);
						intent.putExtra("hiddenAdviceBtn", "false");
						intent.putExtra("patientStat", patientStat);
						startActivity(intent);
					} else if ("-6".equals(json.getString("ret_code"))) {
						myProgressDialog.dismiss();
						Toast.makeText(SendReportActivity.this,
								getResources().getString(R.string.account_time_out), 2000).show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 在子线程中等待两秒
								try {
									Thread.sleep(2000);
									Intent intent = new Intent(
											SendReportActivity.this,
											LoginActivity.class);
									startActivity(intent); // 跳转到登录页面
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						// Any other ret_code shows the busy message.
						myProgressDialog.dismiss();
						Toast.makeText(SendReportActivity.this, getResources().getString(R.string.network_is_busy), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A reply without ret_code only closes the dialog, with no toast.
					e.printStackTrace();
					myProgressDialog.dismiss();
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the advice after all uploads have finished. The reply, or any exception, is passed to
	 * handlers as message 4 or 2, so the UI changes happen on the main thread.
	 */
	private Runnable sendAdviceThread = new Runnable() {
		@Override
		public void run() {

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				String path = UrlPathList.toString();
				System.out.println("path==" + path);
				// An empty JSONArray prints as "[]". With no images, adviceAttach is left out of
				// both the signed map and the request.
				if (path != null&&!path.equals("[]")) {
					map.put("adviceAttach", path);
				}
				System.out.println("UrlPathList==="+UrlPathList);
				map.put("content", et_cotent.getText().toString());
				map.put("linkManId", linkManId);
				map.put("exptId", exptId);
				// The sign covers adviceAttach, content, linkManId and exptId, signed with
				// sessionToken. The same keys go into params, so adviceAttach must be added to
				// both or to neither.
				String sign = GetSign.sortString(map, sessionToken);

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("sign", sign));
				params.add(new BasicNameValuePair("sessionId", sessionId));
				params.add(new BasicNameValuePair("exptId", exptId));
				params.add(new BasicNameValuePair("linkManId", linkManId));
				params.add(new BasicNameValuePair("content",
						et_cotent.getText().toString()));
				if (path != null && !path.equals("[]")) {
					params.add(new BasicNameValuePair("adviceAttach", path));
				}
				// The endpoint is relative; HttpUtil.doPost receives it together with the form
				// parameters.
				String url = "lcp-laop/rest/laop/expert/suggest?method=sendDoctorSuggests";
				HttpUtil h = new HttpUtil();
				String paramJson = h.doPost(url, params);
				// A reply that is not valid JSON throws here and is reported as message 2.
				JSONObject jsonObject = new JSONObject(paramJson);

				Message msg = new Message();
				msg.obj = jsonObject;
				msg.what = 4;
				handlers.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handlers.sendMessage(msg);
			}
		}

	};

	/**
	 * Sends srcPath as a single multipart/form-data part named "file". On success it records the
	 * returned fileUrl in imgUrl and UrlPathList. Any failure is caught and logged without adding
	 * an entry, so the count check after the loop sees fewer URLs than images.
	 */
	private void uploadFile() {

		Log.i("上传图片", actionUrl);
		String end = "\r\n";
		String twoHyphens = "--";
		// Every part line starts with "--" plus this boundary, and the body ends with "--" +
		// boundary + "--", matching the Content-Type header below.
		String boundary = "******";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);
			DataOutputStream dos = new DataOutputStream(
					httpURLConnection.getOutputStream());

			dos.writeBytes(twoHyphens + boundary + end);
			// The part's filename is the last path segment of srcPath, here "small_img.png".
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ srcPath.substring(srcPath.lastIndexOf("/") + 1)
					+ "\""
					+ end);

			// The blank line ends the part headers, and the file bytes follow straight after it.
			dos.writeBytes(end);

			FileInputStream fis = new FileInputStream(srcPath);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();

			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();

			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the reply is parsed, so the JSON must arrive on a single
			// line.
			String result = br.readLine();
			JSONObject reply = new JSONObject(result);
			respCode = getResources().getString(R.string.upload_success);
			Log.i("-------------", reply.toString());
			String imgName = "";
			// getString throws when "fileUrl" is absent; the outer catch then skips both list
			// entries for this image.
			String fileUrl = reply.getString("fileUrl");
			ImageVo iv = new ImageVo();
			iv.setAttachName(imgName);
			iv.setAttachPath(fileUrl);
			imgUrl.add(iv);
			System.out.println("imgUrl==" + imgUrl);

			JSONObject json = new JSONObject();
			try {
				json.put("attachName", "");// 附件名称
				json.put("attachPath", fileUrl);// 附件路径
				UrlPathList.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 将图片保存到应用私有缓存目录
	 */
	private void SavePicInLocal(Bitmap bitmap) {
		// Writes the bitmap as PNG to cache/sendReport/img.png, making the directory on first use.
		// Every call replaces the same file, which save() reads next.
		File dir = new File(getCacheDir(), "sendReport");

		Log.i("sdcard", dir.getPath());

		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dir, "img.png");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			boolean isSave = bitmap.compress(Bitmap.CompressFormat.PNG,
					100, fos);
			if (isSave) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes every activity in PublicWay.activityList, this one included, then opens
		// the patient's history screen with the same extras that Cancel passes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			Intent intent = new Intent(SendReportActivity.this,
					DiseaseHistoryActivity2.class);
			intent.putExtra("patientName", patientName);
			intent.putExtra("patientImgUrl", patientImgUrl);
			intent.putExtra("patientSex", patientSex);
			intent.putExtra("patientAge", patientAge);
			intent.putExtra("bindingTime", bindingTime);
			intent.putExtra("linkManId", linkManId);
			intent.putExtra("patientPhone", patientPhone);
			intent.putExtra("hiddenAdviceBtn", "false");
			intent.putExtra("patientStat", patientStat);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Saves the current text as the draft each time the screen pauses, so Init can restore it
		// later. After a successful send the field was emptied first, so "" is stored.
		String save_report_template_content = et_cotent.getText().toString();

		SharedPreferences settings = getSharedPreferences("saveReportTemplate",
				MODE_PRIVATE);

		Editor editor = settings.edit();

		editor.putString("report_template_content",
				save_report_template_content);

		editor.commit();
		super.onPause();
	}

}
