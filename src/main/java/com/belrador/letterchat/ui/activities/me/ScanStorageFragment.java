/*
 * Runs the storage scan screen while sizing each account's local data. One background thread
 * totals each account's media folders and stored message details into sizeItem. Another thread
 * moves the progress bar from 1 to 100 with a 10 ms pause per step. Both talk to the handler made
 * in init: message 1 shows the current progress and message 2 ends an animation pass. At the end
 * of a pass, if the calculation has finished, the handler waits 500 ms and replaces this fragment
 * with a ScanResultFragment, passing the sizes in a Bundle keyed by mailbox. Otherwise it starts
 * another pass unless the fragment was destroyed.
 */
package com.belrador.letterchat.ui.activities.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.FileUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.store.MessageDetailDao;
import com.belrador.letterchat.ui.views.chatbar.ChatBarPathUtil;
import com.belrador.letterchat.ui.widgets.GradientProgressBar;

import java.util.HashMap;
import java.util.List;

public class ScanStorageFragment extends BaseFragment implements View.OnClickListener {
    GradientProgressBar sizeView;
    TextView clearView;
    HashMap<String, Integer> sizeItem;
    int sum;
    Handler mHandler;
    /**
     * Written by the timing thread and read by the handler when it handles message 1.
     */
    int progress;
    /**
     * Volatile so that flags set on the worker threads are seen by the handler and by the other
     * thread; isOver is set by the calculation thread and read on each pass end and in onClick.
     */
    volatile boolean isOver;
    volatile boolean isDestroyed;
    TimingRunnable timingRunnable;
    CalRunnable calRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_scan_storage;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        sizeView = (GradientProgressBar) parentView.findViewById(R.id.fragment_progress_cal);
        clearView = (TextView) parentView.findViewById(R.id.tv_stop);
        clearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(clearView)) {
            // The stop tap only closes the screen while the scan is still running; once isOver is
            // true it is ignored and the handoff to the result page goes ahead.
            if (!isOver) {
                removeFragment(this);
                getActivity().finish();
            }
        }
    }

    @Override
    public void init(Bundle savedInstanceState) {
        sizeItem = new HashMap<>();
        timingRunnable = new TimingRunnable();
        calRunnable = new CalRunnable();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        sizeView.setPercent(progress);
                        break;
                    case 2:
                        if (isOver) {
                            if (getActivity() != null) {
                                // The handoff is posted on this same handler 500 ms later, and
                                // getActivity is checked again inside because the screen may close
                                // during the delay.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScanResultFragment f = new ScanResultFragment();
                                        Bundle bundle = new Bundle();
                                        List<CMAccount> list = AccountCenter.getInstance().getAccountList();
                                        for (CMAccount account : list) {
                                            // Unboxing needs a sizeItem entry for every account,
                                            // which the calculation loop fills unless it returned
                                            // early after destruction.
                                            bundle.putInt(account.mailbox, sizeItem.get(account.mailbox));
                                        }
                                        if (getActivity() != null) {
                                            repalceNewFragment(f.getClass(), bundle, R.anim.anim_fade_in, R.anim.anim_fade_out);
                                        }
                                    }
                                }, 500);
                            }
                        } else {
                            // A pass that ends before the calculation is done starts a new pass,
                            // so the bar keeps cycling until isOver is true.
                            if (!isDestroyed) {
                                startTiming();
                            }
                        }
                        break;
                }
            }
        };
        startTiming();
        startCal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting this flag makes the calculation loop stop at the next account and stops the
        // handler from starting new timing passes.
        isDestroyed = true;
        mHandler.removeCallbacks(timingRunnable);
        mHandler.removeCallbacks(calRunnable);
    }

    private void startTiming() {
        new Thread(timingRunnable).start();
    }

    private void startCal() {
        new Thread(calRunnable).start();
    }

    public class TimingRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Each pass resets to 0 and sends 100 updates with a 10 ms pause each, about one
                // second per pass, before signalling the pass end with message 2.
                progress = 0;
                while (progress < 100) {
                    progress++;
                    Message msg = new Message();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                    Thread.sleep(10);
                }
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public class CalRunnable implements Runnable {

        @Override
        public void run() {
            // Cleared at the start so that a pass ending mid-calculation restarts the timer
            // instead of handing off early.
            isOver = false;
            List<CMAccount> list = AccountCenter.getInstance().getAccountList();
            for (CMAccount account : list) {
                // Returning here leaves isOver false, and the destroyed flag also blocks new
                // passes, so no handoff follows.
                if (isDestroyed) {
                    return;
                }
                // each partial sum is truncated to a whole number
                int sum1 = 0;
                // The six folder sizes and the message detail size all use the second argument 3,
                // so they are added in one unit. For example, parts of 2.7 and 1.6 give
                // (int)(0+2.7)=2 and then (int)(2+1.6)=3.
                sum1 = (int) (sum1 + FileUtils.getFileOrFilesSize(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getImagePath().getAbsolutePath(), 3));
                sum1 = (int) (sum1 + FileUtils.getFileOrFilesSize(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getFilePath().getAbsolutePath(), 3));
                sum1 = (int) (sum1 + FileUtils.getFileOrFilesSize(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getHistoryPath().getAbsolutePath(), 3));
                sum1 = (int) (sum1 + FileUtils.getFileOrFilesSize(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getVideoPath().getAbsolutePath(), 3));
                sum1 = (int) (sum1 + FileUtils.getFileOrFilesSize(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getCameraPath().getAbsolutePath(), 3));
                sum1 = (int) (sum1 + FileUtils.getFileOrFilesSize(ChatBarPathUtil.getInstance(getActivity(), account.mailbox).getVoicePath().getAbsolutePath(), 3));
                sum1 = (int) (sum1 + FileUtils.formatFileSize(MessageDetailDao.getMessageDetailSizeOfAccount(account.mailbox), 3));
                sizeItem.put(account.mailbox, sum1);
            }
            isOver = true;
        }
    }
}
