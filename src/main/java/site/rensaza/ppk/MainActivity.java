/*
 * Spins a character image on screen. A background loop adds per-axis steps to accumulated Z, X and
 * Y angles on each pass, posts them with FPS and speed readouts to the UI thread, then sleeps for
 * the time FPSManager gives. Buttons change the steps by 5 within −180..180, a tap resets
 * everything, and a long press swaps the character only while it is still. switchVisibility keeps
 * the overlay images in step with the speeds. The loop starts in onResume and is ended and joined
 * in onPause, and restoreDefault shares the activity's lock with the angle update.
 */
package site.rensaza.ppk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

	// Thread
	private Thread thread;
	// FPS
	private final int FPS = 60;
	/**
	 * FPS is both the pacing target handed to FPSManager and the number of loop passes bita stays
	 * shown, so changing it changes both.
	 */
	private FPSManager fpsM = new FPSManager(FPS);
	// 定数
	private final int ADD_VALUE = 5;
	private final int KUSO_VALUE = 100;
	// 初期値
	private int rotateZ = 0;
	/**
	 * Each rotateN is the accumulated angle in degrees applied to the image; each addRotateN is
	 * the step added to it per loop pass, kept within −180..180 by the buttons.
	 */
	private int addRotateZ = 0;
	private int rotateX = 0;
	private int addRotateX = 0;
	private int rotateY = 0;
	private int addRotateY = 0;
	/**
	 * Zero when idle; otherwise counts loop passes from 1 up to FPS while bita is shown.
	 */
	private int bitaFPSCount = 0;
	/**
	 * volatile so the loop thread sees the false written by onPause and ends.
	 */
	private volatile boolean threadFlg = false;
	// キャラクター
	private int characterNum = 0;
	// ImageView
	private ImageView popuko = null;
	private ImageView kuso = null;
	private ImageView gyu = null;
	private ImageView bita = null;
	// TextView
	private TextView fpsText = null;
	private TextView addRotateZText = null;
	private TextView addRotateXText = null;
	private TextView addRotateYText = null;
	private TextView adArea = null;
	// Button
	private Button zPlus = null;
	private Button z0 = null;
	private Button zMinus = null;
	private Button xPlus = null;
	private Button x0 = null;
	private Button xMinus = null;
	private Button yPlus = null;
	private Button y0 = null;
	private Button yMinus = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		init();

	}// onCreate

	@Override
	protected void onStart() {
		super.onStart();
	}// onStart

	@Override
	protected void onResume() {
		super.onResume();

		work();

	}// onResume

	protected void init(){
		popuko = findViewById(R.id.popuko);
		popuko.setOnClickListener(new View.OnClickListener() {//タップ
			public void onClick(View v) {
				restoreDefault();
			}
		});
		popuko.setOnLongClickListener(new View.OnLongClickListener() {//長押し
			public boolean onLongClick(View v) {
				boolean changed = false;

				// Only a still image changes character; while any step is nonzero the press is
				// left unconsumed, so the platform may still deliver the tap, and its reset, on
				// release.
				if (!(addRotateZ != 0 || addRotateX != 0 || addRotateY != 0)) {
					changeCharacter();
					changed = true;
				}

				return changed;
			}
		});
		kuso = findViewById(R.id.kuso);
		gyu = findViewById(R.id.gyu);
		bita = findViewById(R.id.bita);
		fpsText = findViewById(R.id.fpsView);
		addRotateZText = findViewById(R.id.addRotateZView);
		addRotateXText = findViewById(R.id.addRotateXView);
		addRotateYText = findViewById(R.id.addRotateYView);
		zPlus = findViewById(R.id.zPlus);
		zPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clamps at 180: from 175, 175 + 5 = 180 is not below 180, so 180 is stored and
				// further presses keep it there.
				if ((addRotateZ + ADD_VALUE) < 180) {
					addRotateZ = addRotateZ + ADD_VALUE;
				} else {
					addRotateZ = 180;
				}
				switchVisibility();
			}
		});
		z0 = findViewById(R.id.z0);
		z0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addRotateZ = 0;
				switchVisibility();
			}
		});
		zMinus = findViewById(R.id.zMinus);
		zMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same clamp downwards: from −175 the next press stores −180, and it stays there.
				if ((addRotateZ - ADD_VALUE) > -180) {
					addRotateZ = addRotateZ - ADD_VALUE;
				} else {
					addRotateZ = -180;
				}
				switchVisibility();
			}
		});
		xPlus = findViewById(R.id.xPlus);
		xPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((addRotateX + ADD_VALUE) < 180) {
					addRotateX = addRotateX + ADD_VALUE;
				} else {
					addRotateX = 180;
				}
				switchVisibility();
			}
		});
		x0 = findViewById(R.id.x0);
		x0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addRotateX = 0;
				switchVisibility();
			}
		});
		xMinus = findViewById(R.id.xMinus);
		xMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((addRotateX - ADD_VALUE) > -180) {
					addRotateX = addRotateX - ADD_VALUE;
				} else {
					addRotateX = -180;
				}
				switchVisibility();
			}
		});
		yPlus = findViewById(R.id.yPlus);
		yPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((addRotateY + ADD_VALUE) < 180) {
					addRotateY = addRotateY + ADD_VALUE;
				} else {
					addRotateY = 180;
				}
				switchVisibility();
			}
		});
		y0 = findViewById(R.id.y0);
		y0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addRotateY = 0;
				switchVisibility();
			}
		});
		yMinus = findViewById(R.id.yMinus);
		yMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((addRotateY - ADD_VALUE) > -180) {
					addRotateY = addRotateY - ADD_VALUE;
				} else {
					addRotateY = -180;
				}
				switchVisibility();
			}
		});
		adArea = findViewById(R.id.adArea);
		// Each touch on this area flips all four readouts together, keyed on the FPS text's
		// current visibility.
		adArea.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(fpsText.getVisibility() == View.VISIBLE) {
					fpsText.setVisibility(View.INVISIBLE);
					addRotateZText.setVisibility(View.INVISIBLE);
					addRotateXText.setVisibility(View.INVISIBLE);
					addRotateYText.setVisibility(View.INVISIBLE);
				} else {
					fpsText.setVisibility(View.VISIBLE);
					addRotateZText.setVisibility(View.VISIBLE);
					addRotateXText.setVisibility(View.VISIBLE);
					addRotateYText.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
	}// init

	protected void switchVisibility(){
		// クソ表示の制御
		if((Math.abs(addRotateZ) + Math.abs(addRotateX) + Math.abs(addRotateY)) >= KUSO_VALUE) {
			kuso.setVisibility(View.VISIBLE);
		} else {
			kuso.setVisibility(View.INVISIBLE);
		}
		// Gyu、Bitaの表示切り替え
		if(addRotateZ != 0 || addRotateX != 0 || addRotateY != 0) {
			bita.setVisibility(View.INVISIBLE);
			gyu.setVisibility(View.VISIBLE);
		} else {//静止したらBitaを表示しGyuと交互に表示する
			// bita is shown only on the change from moving to still, when gyu was still visible;
			// pressing a zero button again while still leaves it hidden.
			if(gyu.getVisibility() == View.VISIBLE) {
				bita.setVisibility(View.VISIBLE);
			}
			gyu.setVisibility(View.INVISIBLE);
		}
	}// switchVisibility

	/**
	 * Synchronized on the activity, the lock the loop takes for its update, so the zeroed angles
	 * are not overwritten by an update in progress.
	 */
	protected synchronized void restoreDefault(){
		// 初期値に戻す
		rotateZ = 0;
		addRotateZ = 0;
		rotateX = 0;
		addRotateX = 0;
		rotateY = 0;
		addRotateY = 0;
		switchVisibility();
	}// restoreDefault

	protected void changeCharacter(){
		// キャラクターの切り替え
		if(characterNum == 0) {
			characterNum = 1;
			popuko.setImageResource(R.drawable.pipimi);
		} else {
			characterNum = 0;
			popuko.setImageResource(R.drawable.popuko);
		}
	}// changeCharacter

	protected void work() {
		// A new thread is created on each resume, relying on onPause having ended and joined the
		// previous one.
		thread = new Thread(new Runnable() {
			public void run() {
				while (threadFlg) {

					// The angles only grow by the current speed each pass and are never wrapped;
					// the lock keeps a reset by restoreDefault from being overwritten.
					synchronized (MainActivity.this) {
						rotateZ = rotateZ + addRotateZ;
						rotateX = rotateX + addRotateX;
						rotateY = rotateY + addRotateY;
					}

					runOnUiThread(new Runnable() {
						public void run() {
							fpsText.setText("fps:" + String.format("%.1f", fpsM.getFps()));
							addRotateZText.setText("addRotateZ:" + String.valueOf(addRotateZ));
							addRotateXText.setText("addRotateX:" + String.valueOf(addRotateX));
							addRotateYText.setText("addRotateY:" + String.valueOf(addRotateY));
							// X、Y軸は擬似的な回転(FlipX,Y)
							popuko.setRotation(rotateZ);
							popuko.setRotationX(rotateX);
							popuko.setRotationY(rotateY);
						}
					});

					//静止時のBitaの表示時間の制御 画面の描画サイクルに依存(1sec)
					if(bita.getVisibility() == View.VISIBLE && bitaFPSCount == 0) {
						bitaFPSCount = 1;
					}
					if(bitaFPSCount > 0 && bitaFPSCount < FPS) {
						bitaFPSCount++;
					} else if(bitaFPSCount >= FPS) {
						bitaFPSCount = 0;
						runOnUiThread(new Runnable() {
							public void run() {
								bita.setVisibility(View.INVISIBLE);
							}
						});
					}

					// An interrupt is only printed; the loop goes on as long as the flag stays
					// true.
					try {
						// fpsM.state()の値をナノ秒としてSleep
						TimeUnit.NANOSECONDS.sleep(fpsM.state());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		});

		// The flag must be set before start, or the loop's first check would find it false and the
		// thread would end at once.
		threadFlg = true;
		thread.start();

	}// work

	@Override
	protected void onPause() {
		// The loop ends after its current pass, awaited here so that onResume starts the only one.
		threadFlg = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		super.onPause();
	}// onPause

	@Override
	protected void onStop() {
		// onPause has already ended and joined the loop, so this leaves the flag false while
		// stopped.
		threadFlg = false;
		super.onStop();
	}// onStop

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}// onDestroy
}// MainActivity
