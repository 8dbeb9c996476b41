/*
 * Keeps a queue of pending server commands for each mailbox and writes the whole list to a
 * settings store after every change, so the queue is reloaded when the manager is next built.
 * getInstance caches one manager per mailbox. The add* builders create a command and append it
 * through addCommand, popCommands hands the queue to the uploader and empties it, and
 * restoreCommands puts a failed batch back in front. Queue methods synchronize on the manager.
 * lockBatchCommand and unlockBatchCommand keep a separate upload flag on the lock object's
 * monitor.
 */
package com.belrador.letterchat.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.common.lib.setting.AbstractSetting;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.ui.activities.snooze.SnoozeManager;
import com.belrador.letterchat.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BatchCommandManager {
    /**
     * Keyed by mailbox; read and written only inside the static synchronized getInstance.
     */
    private static Map<String, BatchCommandManager> managerCache = new HashMap<>();


    private CommandsStore commandStore;
    private List<BatchCommand> commandList = new ArrayList<>();
    /**
     * Only its intrinsic monitor is used, for synchronized, wait and notify; its read and write
     * locks are never taken.
     */
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * True from lockBatchCommand until unlockBatchCommand; read and written only while holding
     * lock's monitor.
     */
    private boolean isUploading = false;


    private BatchCommandManager(String account) {
        commandStore = new CommandsStore(account);
        loadAllBatchCommands();
    }


    public synchronized static BatchCommandManager getInstance(String account) {
        BatchCommandManager instance = managerCache.get(account);
        if (instance == null) {
            instance = new BatchCommandManager(account);
            managerCache.put(account, instance);
        }
        return instance;
    }


    private void loadAllBatchCommands() {
        // A null result keeps the empty list from the field initializer.
        List<BatchCommand> commands = commandStore.loadCommands();
        if (commands != null) {
            commandList = commands;
        }
    }


    void lockBatchCommand() {
        LogUtils.d("lockBatchCommand");
        synchronized (lock) {
            long start = System.currentTimeMillis();
            // Waits while another caller holds the flag, but stops after 60 seconds from start and
            // takes the flag anyway. An interrupted wait is logged and the loop checks again.
            while (isUploading && System.currentTimeMillis() - start < 60 * 1000) {
                try {
                    lock.wait(60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isUploading = true;
        }
    }


    void unlockBatchCommand() {
        LogUtils.d("unlockBatchCommand");
        synchronized (lock) {
            isUploading = false;
            // Wakes one waiter, which rechecks isUploading in its loop.
            lock.notify();
        }
    }


    synchronized List<BatchCommand> popCommands() {
        // Copies before clearing, so the returned list stays independent of the queue; the empty
        // queue is saved at once.
        List<BatchCommand> list = new ArrayList<>(commandList);
        commandList.clear();
        saveCommands();
        return list;
    }


    synchronized void restoreCommands(List<BatchCommand> commands) {
        // BatchCommand keeps identity equals, so removeAll drops only these same instances.
        // Inserting at index 0 keeps the failed batch ahead of newer commands: pop [A,B], then C
        // is added, then failure gives [A,B,C].
        commandList.removeAll(commands);
        commandList.addAll(0, commands);
        saveCommands();
    }


    private synchronized void addCommand(BatchCommand base) {
        // Removing first moves an already queued instance to the end, so it is never queued twice.
        commandList.remove(base);
        commandList.add(base);
        saveCommands();
    }


    public void addThreadsUpdateCommand(String folder, boolean action, String type, List<String> threadIds) {
        BatchCommand command = new BatchCommand();
        command.cmd = "/threads/update";
        command.params.put("virtual_folder", folder);
        command.params.put("threadids", JSONArray.toJSONString(threadIds));

        // true queues the flag named by type for adding, false for removal.
        if (action) {
            command.params.put("add_flag", type);
        } else {
            command.params.put("del_flag", type);
        }

        addCommand(command);
    }


    public void addThreadsMoveToCommand(String from, String to, List<String> ids) {
        BatchCommand command = new BatchCommand();
        command.cmd = "/threads/move";
        command.params.put("from_folder", from);
        command.params.put("to_folder", to);
        command.params.put("threadids", JSONArray.toJSONString(ids));

        addCommand(command);
    }

    // type 0: message, 1: thread
    public void addSnoozeCommand(String msgId, String threadId, String time, int type, String extra_folder) {
        // type 0 sends msgid and thread_id. type 1 sends thread_id and also stores the time in
        // SnoozeManager, using 0 when time is empty. Any other type sends only the folder and
        // trigger time.
        BatchCommand command = new BatchCommand();
        command.cmd = "/messages/snooze";

        JSONObject metaObject = new JSONObject();

        if (type == 0) {
            metaObject.put("msgid", msgId);
            metaObject.put("thread_id", threadId);
        } else if (type == 1) {
            metaObject.put("thread_id", threadId);
            SnoozeManager.getInstance().setThreadTime(threadId, TextUtils.isEmpty(time) ? 0 : Long.parseLong(time));
        }

        metaObject.put("virtual_folder", extra_folder);
        // "0" sends trigger_time as null. An empty or null time is sent as it is. A numeric time
        // below System.currentTimeMillis() returns without queuing anything, and a non-numeric one
        // throws from Long.parseLong.
        if (TextUtils.isEmpty(time) || time.equals("0")) {
            if("0".equals(time)) {
                metaObject.put("trigger_time", null);
            } else {
                metaObject.put("trigger_time", time);
            }
        } else if (Long.parseLong(time) < System.currentTimeMillis()) {
            return;
        } else {
            metaObject.put("trigger_time", time);
        }
        command.params.put("meta", metaObject.toJSONString());

        addCommand(command);
    }


    public void addMessagesMoveToCommand(String from, String to, List<String> ids) {
        BatchCommand command = new BatchCommand();
        command.cmd = "/messages/move";
        command.params.put("from_folder", from);
        command.params.put("to_folder", to);
        command.params.put("msgids", JSONArray.toJSONString(ids));

        addCommand(command);
    }

    public void addMessagesUpdateCommand(String folder, boolean action, String type, List<String> threadIds) {
        BatchCommand command = new BatchCommand();
        command.cmd = "/messages/update";
        command.params.put("virtual_folder", folder);
        command.params.put("msgids", JSONArray.toJSONString(threadIds));

        if (action) {
            command.params.put("add_flag", type);
        } else {
            command.params.put("del_flag", type);
        }

        addCommand(command);
    }


    private void saveCommands() {
        // Writes the entire current list each time, not just the change.
        commandStore.saveCommands(commandList);
    }


    //////////////////////////////////////////// CommandsStore ///////////////////////////////////////////////

    private static class CommandsStore extends AbstractSetting {
        CommandsStore(String account) {
            // The store is named per mailbox with the "_command_list" suffix, so each account's
            // queue is kept apart.
            super(AppContext.getInstance(), account + "_command_list", 0);
        }

        void saveCommands(List<BatchCommand> commands) {
            // The whole list goes under the single key "commands", replacing what was stored
            // before.
            putModelList("commands", commands);
        }


        List<BatchCommand> loadCommands() {
            return getModelList("commands", BatchCommand.class);
        }
    }
}
