/*
 * Keeps each draft in two places: a row of drafbox_prj with the fields a list needs, and a JSON
 * file in the project's folder with the whole DraftBoxEntity and its project. saveDraft writes the
 * file first, then inserts or updates the row, and remembers the entity as currentDraft so the
 * next save updates the same row and file. loadDraft sets currentDraft too, while clearDraft, or
 * deleting that draft, unsets it. The list methods build entities from rows alone through query.
 * draftSerialToJson rewrites files left in Java serialization into the same JSON form.
 */
package org.xvideo.videoeditor.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.midadex.videoslide.dao.BaseDatabaseDao;

import org.xvideo.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The draft box: one row per draft in the drafbox_prj table of the user database, and the draft
 * itself (its project) as JSON in a file of its own, in the project's folder. The draft being
 * edited is remembered, so that saving again updates it; clearDraft() lets the next save start a
 * new draft.
 */
public class DraftBoxDatabase extends BaseDatabaseDao {
    /** Version of the drafts written now (0: placements still in the config_* fields). */
    public static final int VERSION_CODE = 1;
    private static final String TABLE = "drafbox_prj";
    /**
     * query reads the cursor by position, so this order must match its indices 0 to 5.
     */
    private static final String[] COLUMNS = {"draf_id", "file_path", "draf_name", "editor_time",
            "show_pic_path", "show_time"};

    /**
     * One Gson writes and reads every draft file, mapping fields by name, so a renamed field loses
     * its value in older files.
     */
    private final Gson gson = new Gson();
    /**
     * The draft last saved or loaded; touched only in synchronized methods, and its drafId above 0
     * makes saveDraft update instead of insert.
     */
    private DraftBoxEntity currentDraft;

    public DraftBoxDatabase(Context context) {
        // databaseHelper, used below, comes from BaseDatabaseDao.
        super(context);
    }

    /** The next save makes a new draft instead of updating the one being edited. */
    public synchronized void clearDraft() {
        currentDraft = null;
    }

    /**
     * Saves the project as the draft being edited, or as a new draft, named "AutoDraft" and the
     * time when it was saved automatically (auto), else the time. A project without clips is not
     * saved.
     */
    public synchronized boolean saveDraft(MediaDatabase project, boolean auto) {
        // Without clips there is no first clip for showPicPath, so such a project is refused
        // before anything is written.
        if (project == null || project.getClipArray().isEmpty()) {
            return false;
        }
        long now = System.currentTimeMillis();
        DraftBoxEntity draft = currentDraft;
        if (draft == null) {
            draft = new DraftBoxEntity();
            File dir = new File(project.projectDir);
            // If the folder cannot be made, writeDraft fails and nothing is stored.
            dir.mkdirs();
            File file = new File(dir, "draft_" + now + ".json");
            // A counter is added until the name is free: with now = 5000, draft_5000.json taken,
            // the next try is draft_5000_1.json.
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, "draft_" + now + "_" + i + ".json");
            }
            draft.filePath = file.getAbsolutePath();
            // A new draft is named by the save time as 14 digits, with "AutoDraft" in front for
            // automatic saves; a draft being edited keeps its name.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(now));
            draft.drafName = auto ? "AutoDraft" + time : time;
        }
        // Every save stamps the current version, so a loaded version-0 draft is written back as
        // VERSION_CODE; the list orders by show_time.
        draft.versionCode = VERSION_CODE;
        draft.editorTime = now;
        draft.showTime = now;
        draft.showPicPath = project.getClipArray().get(0).path;
        draft.mediaDatabase = project;
        // If the file cannot be written, no row changes and currentDraft stays as it was.
        if (!writeDraft(draft)) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getDatabase();
            // A fresh entity has drafId 0 and gets its id from the insert, which returns -1 on
            // error.
            if (draft.drafId > 0) {
                db.update(TABLE, toValues(draft), "draf_id = ?", new String[]{String.valueOf(draft.drafId)});
            } else {
                long id = db.insert(TABLE, null, toValues(draft));
                if (id < 0) {
                    return false;
                }
                draft.drafId = (int) id;
            }
            // Only a save that reached the database becomes the draft being edited; after a failed
            // insert the next save makes yet another file.
            currentDraft = draft;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(db, null);
        }
    }

    /** A page of drafts, newest first, without their projects. */
    public List<DraftBoxEntity> getDrafts(int offset, int limit) {
        // SQLite reads "offset,count": offset 20 and limit 10 give "20,10", rows 21 to 30; a
        // negative offset becomes 0.
        return query(null, null, "show_time desc", Math.max(offset, 0) + "," + limit);
    }

    public int getDraftCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            cursor = db.rawQuery("select count(*) from " + TABLE, null);
            // A failure also gives 0, so it cannot be told from an empty draft box.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            close(db, cursor);
        }
    }

    public DraftBoxEntity findByFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }
        // Matches the exact stored path and keeps only the first row.
        List<DraftBoxEntity> list = query("file_path = ?", new String[]{filePath}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The draft with its project read from its file, which becomes the draft being edited; null
     * when the file is gone or unreadable.
     */
    public synchronized DraftBoxEntity loadDraft(DraftBoxEntity draft) {
        if (draft == null || draft.filePath == null) {
            return null;
        }
        DraftBoxEntity saved;
        try (Reader reader = new InputStreamReader(new FileInputStream(draft.filePath), "UTF-8")) {
            // The file holds the whole entity as saved; Gson also fills the package-private
            // mediaDatabase field.
            saved = gson.fromJson(reader, DraftBoxEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (saved == null || saved.mediaDatabase == null) {
            return null;
        }
        // The row's fields win over the file's, since updateDraft changes only the row;
        // versionCode, isSelect and adType stay as the file had them, the table having no columns
        // for them.
        saved.drafId = draft.drafId;
        saved.filePath = draft.filePath;
        saved.drafName = draft.drafName;
        saved.editorTime = draft.editorTime;
        saved.showPicPath = draft.showPicPath;
        saved.showTime = draft.showTime;
        currentDraft = saved;
        return saved;
    }

    /** Writes the draft's name and list fields to its row. */
    public boolean updateDraft(DraftBoxEntity draft) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getDatabase();
            // Only the row changes, not the file; false when no row has this drafId or on error.
            return db.update(TABLE, toValues(draft), "draf_id = ?",
                    new String[]{String.valueOf(draft.drafId)}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(db, null);
        }
    }

    /** Removes the draft's row and file. */
    public synchronized boolean deleteDraft(DraftBoxEntity draft) {
        SQLiteDatabase db = null;
        try {
            db = databaseHelper.getDatabase();
            // The row goes first, then the file, whose delete result is not checked, so the return
            // value speaks for the row only.
            int rows = db.delete(TABLE, "draf_id = ?", new String[]{String.valueOf(draft.drafId)});
            if (draft.filePath != null) {
                new File(draft.filePath).delete();
            }
            // Forgetting the deleted draft makes a later save insert a new row instead of updating
            // a vanished one.
            if (currentDraft != null && currentDraft.drafId == draft.drafId) {
                currentDraft = null;
            }
            return rows > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            close(db, null);
        }
    }

    public boolean deleteDrafts(List<DraftBoxEntity> drafts) {
        boolean all = true;
        for (DraftBoxEntity draft : drafts) {
            // &= does not stop at a failure, so every draft is tried; an empty list gives true.
            all &= deleteDraft(draft);
        }
        return all;
    }

    /**
     * Rewrites as JSON the drafts whose files still hold a Java-serialized draft or project, as
     * earlier versions saved them.
     */
    public synchronized void draftSerialToJson() {
        for (DraftBoxEntity draft : query(null, null, null, null)) {
            File file = new File(draft.filePath);
            // Missing files and JSON files fail the header check and are skipped, so a second run
            // converts nothing twice.
            if (!isJavaSerialized(file)) {
                continue;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                Object object = in.readObject();
                if (object instanceof DraftBoxEntity) {
                    DraftBoxEntity old = (DraftBoxEntity) object;
                    // The row's own fields are kept from the table; only version and project come
                    // from the old file.
                    draft.versionCode = old.versionCode;
                    draft.mediaDatabase = old.mediaDatabase;
                } else if (object instanceof MediaDatabase) {
                    // A bare project keeps the versionCode 0 that query gave, marking its
                    // placements as still in the config_* fields.
                    draft.mediaDatabase = (MediaDatabase) object;
                } else {
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // A failed write is not reported.
            writeDraft(draft);
        }
    }

    private boolean writeDraft(DraftBoxEntity draft) {
        // FileOutputStream replaces earlier content; any exception, a missing folder among them,
        // gives false.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(draft.filePath), "UTF-8")) {
            gson.toJson(draft, writer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isJavaSerialized(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // ObjectOutputStream starts every stream with these two bytes; a short, missing or
            // unreadable file gives false, since read() returns -1 at the end.
            return in.read() == 0xAC && in.read() == 0xED;
        } catch (Exception e) {
            return false;
        }
    }

    private List<DraftBoxEntity> query(String where, String[] args, String orderBy, String limit) {
        List<DraftBoxEntity> list = new ArrayList<DraftBoxEntity>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getReadableDatabase();
            cursor = db.query(TABLE, COLUMNS, where, args, null, null, orderBy, limit);
            while (cursor.moveToNext()) {
                DraftBoxEntity draft = new DraftBoxEntity();
                draft.drafId = cursor.getInt(0);
                draft.filePath = cursor.getString(1);
                draft.drafName = cursor.getString(2);
                draft.editorTime = cursor.getLong(3);
                draft.showPicPath = cursor.getString(4);
                draft.showTime = cursor.getLong(5);
                list.add(draft);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db, cursor);
        }
        return list;
    }

    private static ContentValues toValues(DraftBoxEntity draft) {
        ContentValues values = new ContentValues();
        // draf_id is left out, so an insert lets SQLite choose it and an update keeps it.
        values.put("file_path", draft.filePath);
        values.put("draf_name", draft.drafName);
        values.put("editor_time", draft.editorTime);
        values.put("show_pic_path", draft.showPicPath);
        values.put("show_time", draft.showTime);
        return values;
    }

    private static void close(SQLiteDatabase db, Cursor cursor) {
        // The cursor is closed before its database.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
