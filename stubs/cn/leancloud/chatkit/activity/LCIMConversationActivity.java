// Stand-in for LeanCloud ChatKit's LCIMConversationActivity: the chat screen of one conversation, with the app fork's input switch and tip extras.
package cn.leancloud.chatkit.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.utils.LCIMConstants;
import cn.leancloud.chatkit.utils.LCIMConversationUtils;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

public class LCIMConversationActivity extends FragmentActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    LinearLayout bar = new LinearLayout(this);
    TextView back = new TextView(this);
    back.setText("返回");
    back.setPadding(24, 24, 24, 24);
    back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    bar.addView(back);
    final TextView title = new TextView(this);
    title.setPadding(24, 24, 24, 24);
    bar.addView(title);
    root.addView(bar);
    FrameLayout box = new FrameLayout(this);
    box.setId(View.generateViewId());
    root.addView(box, new LinearLayout.LayoutParams(-1, 0, 1));
    setContentView(root);

    LCIMConversationFragment fragment = new LCIMConversationFragment();
    getSupportFragmentManager().beginTransaction().replace(box.getId(), fragment).commitNow();
    // Only a conversation id extra is read, unlike ChatKit's screen, which can also open a
    // one-to-one chat from a member id extra.
    String id = getIntent().getStringExtra(LCIMConstants.CONVERSATION_ID);
    AVIMConversation conversation = LCChatKit.getInstance().getClient().getConversation(id);
    fragment.setConversation(conversation);
    fragment.setIsEnable(getIntent().getBooleanExtra(LCIMConstants.YJK_CAN_INPUT_MSG, true));
    fragment.setShowInvalidTip(getIntent().getIntExtra(LCIMConstants.YJK_SHOW_INVALID_TIP, -1));
    LCIMConversationItemCache.getInstance().clearUnread(id);
    LCIMConversationUtils.getConversationName(conversation, new AVCallback<String>() {
      @Override
      protected void internalDone0(String name, AVException e) {
        title.setText(name);
      }
    });
  }
}
