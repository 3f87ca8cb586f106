/*
 * Screen that shows and changes whether one conversation is muted, using the conversation id
 * passed to start. onCreate first asks MuteAPI for the current state and sets the switch from it.
 * Only after that does it attach the switch listener, which sends mute or unMute and puts the
 * switch back where it was if that request fails. If the first lookup fails, the screen shows only
 * a toast and attaches no listener, so toggling the switch sends nothing.
 */
package com.ralnolio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.leancloud.chatkit.R;

import com.health.app.leancloud.data.api.MuteAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.sevenheaven.iosswitch.ShSwitchView;

import io.reactivex.functions.Consumer;

public class MuteSettingActivity extends AppCompatActivity {

  /**
   * Intent extra key that start writes and onCreate reads.
   */
  private static final String PARAM_CONVERSATION_ID = "conversationId";
  private ImageView imavBack;
  private ShSwitchView switchView;
  private String mConversationId;


  /**
   * Launches this screen for the given conversation, carrying the id in the PARAM_CONVERSATION_ID
   * extra.
   */
  public static void start(Context context, String conversationId) {
    Intent intent = new Intent(context, MuteSettingActivity.class);
    intent.putExtra(PARAM_CONVERSATION_ID, conversationId);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_mute_setting);

    // Without an intent the id stays null and is passed as null to the isMute, mute and unMute
    // calls.
    if (getIntent() != null) {
      mConversationId = getIntent().getStringExtra(PARAM_CONVERSATION_ID);
    }

    switchView = (ShSwitchView) findViewById(R.id.switchView);
    APIManager.getAPI(MuteAPI.class).isMute(mConversationId, true).subscribe(new Consumer<Boolean>() {
      @Override
      public void accept(final Boolean mute) throws Exception {
        // The listener is registered after this call, so setting the loaded state does not send a
        // mute or unMute request.
        switchView.setOn(mute, false);
        switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
          @Override
          public void onSwitchStateChange(boolean isOn) {
            if (isOn) {
              APIManager.getAPI(MuteAPI.class).mute(mConversationId).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean v) throws Exception {
                  // A false result shows no toast and leaves the switch in its new position.
                  if (v) {
                    Toast.makeText(MuteSettingActivity.this, "开启静音", Toast.LENGTH_LONG).show();
                  }
                }
              }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                  // A failed mute puts the switch back to off, the position it had before this
                  // toggle.
                  switchView.setOn(false, false);
                  Toast.makeText(MuteSettingActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
              });
            }else {
              APIManager.getAPI(MuteAPI.class).unMute(mConversationId).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean v) throws Exception {
                  if (v) {
                    Toast.makeText(MuteSettingActivity.this, "关闭静音", Toast.LENGTH_LONG).show();
                  }
                }
              }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                  // Mirror of the mute failure path: the switch goes back to on.
                  switchView.setOn(true, false);
                  Toast.makeText(MuteSettingActivity.this, "修改失败", Toast.LENGTH_LONG).show();
                }
              });
            }

            APIManager.getAPI(MuteAPI.class).isMute("123", true).subscribe(new Consumer<Boolean>() {
              @Override
              public void accept(Boolean aBoolean) throws Exception {

              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(@NonNull Throwable throwable) throws Exception {
              }
            });
          }
        });

      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(@NonNull Throwable throwable) throws Exception {
        Toast.makeText(MuteSettingActivity.this, "加载失败", Toast.LENGTH_LONG).show();
      }
    });

      imavBack = (ImageView) findViewById(R.id.imavBack);
      imavBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             finish();
        }
     });
  }
}
