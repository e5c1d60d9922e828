/*
 * Keeps a local SQLite store of each user's music records, music categories and questionnaire
 * results, behind one shared helper instance. getInstance builds the helper once, and the
 * constructor opens the write and read handles that the public query methods use. onCreate builds
 * all three tables; onUpgrade from version 1 adds the questionnaire and category tables, adds a
 * cid column to music_record, and turns each existing uid into its own category. Music reads go
 * through getPlayRecord, which deletes rows whose file is gone and fills each model from its file.
 * Category reads put the default category first, and failed writes are caught rather than thrown.
 */
package com.dalralio.musictherapy.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalralio.musictherapy.model.Localmusicmodel;
import com.dalralio.musictherapy.model.MusicClassifyInfo;
import com.dalralio.musictherapy.model.QuestionTestRecord;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.FileUtils;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.utils.player.MusicUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 本地数据库：音乐记录、音乐分类、问卷调查记录
 */

public class DbSqlHelper extends SQLiteOpenHelper {
    /**
     * Passed to the superclass at construction; when it is higher than the stored version,
     * SQLiteOpenHelper calls onUpgrade with the old value, and onUpgrade here only acts when that
     * value is 1.
     */
    public static  int VERSION = 2;
    /**
     * Assigned both in the constructor and in getInstance; once set, every later getInstance call
     * returns it and ignores the context it is given.
     */
    public static DbSqlHelper mUesrSQL;
    public static final String DB_Name = "uesr.db";

    public SQLiteDatabase dbWrite = null;
    public SQLiteDatabase dbRead = null;

    //音乐记录数据库表
    private final String tableMusic = "music_record";
    //音乐分类数据库表
    private final String tableMusicClassify = "music_classify";
    // 问卷调查记录数据库表
    private final String tableQuestionnaireJilu = "questionnaire_record";

    public static final  String defaultClassifyName = "处方歌单";

    //唯一主键字段
    private final String mKey = "mkey";
    //用户id
    private final String mUid = "uid";
    //音乐id
    private final String mMId = "mid";
    //音乐分类id
    private final String mCid = "cid";
    //歌曲名称
    private final String mSongName = "song_name";
    //歌手
    private final String mSingerName = "singer_name";
    //本地文件路径
    private final String mFilePath = "file_path";

    //音乐分类id--主键
    private final String cId = "c_id";
    //用户id
    private final String cUid = "uid";
    //分类名称
    private final String cName = "c_name";



    //问卷调查id
    private final String q_id = "q_id";
    //用户id
    private final String q_uid = "uid";
    //时间
    private final String q_time = "q_time";
    // 得分1
    private final String q_score1 = "score1";
    // 得分2
    private final String q_score2 = "score2";
    // 描述
    private final String q_miaoshu = "miaoshu";



    /**
     * Opening the databases here makes SQLiteOpenHelper run onCreate or onUpgrade on the caller's
     * thread before dbWrite is assigned, which is why the create and upgrade helpers work on their
     * db parameter instead of these fields.
     */
    private DbSqlHelper(Context context){
        super(context,DB_Name,null,VERSION);
        dbWrite = this.getWritableDatabase();
        dbRead = this.getReadableDatabase();
        mUesrSQL = this;
    }

    /**
     * 单例
     * @param context
     * @return
     */
    public static synchronized DbSqlHelper getInstance(Context context){
        // The method is synchronized, so two threads cannot both see null and build two helpers.
        if(mUesrSQL == null){
            mUesrSQL = new DbSqlHelper(context);
        }
        return mUesrSQL;
    }

    /**
     * A fresh install gets the current schema directly, including the cid column, so onUpgrade
     * never runs for it.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        //创建音乐分类表
        createTableMusicClassify(db);
        // 创建音乐表
        createTableMusic(db);
        // 创建问卷调查表
        createTableQuestionnaire(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //从版本1升级：创建问卷调查表
        if(oldVersion == 1){
            // Order matters: the category table must exist before addMusicClassify inserts into
            // it, and the cid column must exist before updateMuiscCid sets it. Rows that get no
            // category keep the default -1, which SQLite reports for existing rows after the
            // column is added.
            createTableQuestionnaire(db);
            //增加音乐分类表
            createTableMusicClassify(db);
            //音乐表增加分类id 默认-1
            db.execSQL("alter table music_record add cid INTEGER DEFAULT -1");
            //按uid 分组，每个uid 作为一个音乐分类
            List<String> uidList = getMusicUidGroup(db);
            // Example: groups "a" and "b" give category c_id 0 titled "a" and c_id 1 titled "b",
            // and all of a's music rows get cid 0. A uid that StringUtils.isNull rejects gets no
            // category, and its rows stay at -1.
            for(int i=0;i<uidList.size();i++){
                String uid = uidList.get(i);
                // The id comes from the loop index so the same value can be used for both the
                // category row and the music update. The GROUP BY order decides which uid gets
                // which id.
                int cid = i;
                String classifyName = uid;
                //对每次查询到的uid 进行添加一个分类，添加一条记录
                boolean isSuccess = addMusicClassify(db,uid,cid, classifyName);
                //如果添加分类成功 才对该分类的音乐id 进行修改
                if(isSuccess){
                    // Music rows are only pointed at a category whose insert succeeded.
                    updateMuiscCid(db,uid,cid);
                }
            }

        }
    }

    //创建 音乐信息表
    public void createTableMusic(SQLiteDatabase db) {
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("create table ");
        sbSQL.append(tableMusic+"(");
        // mkey is the primary key, so the replace into in addPlayRecord overwrites a row with the
        // same key instead of adding a second one.
        sbSQL.append(mKey	+ " TEXT primary key,");
        sbSQL.append(mUid+" TEXT,");
        sbSQL.append(mMId	+ " TEXT,");
        sbSQL.append(mSongName+" TEXT,");
        sbSQL.append(mSingerName	+ " TEXT,");
        sbSQL.append(mFilePath	+ " TEXT,");
        sbSQL.append(mCid	+ " INTEGER");
        sbSQL.append(")");
        db.execSQL(sbSQL.toString());
    }

    //创建 音乐分类表
    public void createTableMusicClassify(SQLiteDatabase db) {
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("create table ");
        sbSQL.append(tableMusicClassify+"(");
        // An INTEGER PRIMARY KEY is SQLite's rowid alias, so the public addMusicClassify, which
        // leaves c_id out, gets an id assigned by SQLite. The upgrade path supplies c_id
        // explicitly.
        sbSQL.append(cId	+ " INTEGER PRIMARY KEY,");
        sbSQL.append(cUid+" TEXT,");
        sbSQL.append(cName+" TEXT)");
        db.execSQL(sbSQL.toString());
    }

    // 创建调查问卷表
    public void createTableQuestionnaire(SQLiteDatabase db) {
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("create table ");
        sbSQL.append(tableQuestionnaireJilu+"(");
        // q_id is also a rowid alias and addQuestionTestRecord never supplies it, so each insert
        // adds a new row instead of replacing one.
        sbSQL.append(q_id	+ " INTEGER PRIMARY KEY,");
        sbSQL.append(q_uid+" TEXT,");
        // Stored as whatever info.getTime() gives and read back with getString.
        sbSQL.append(q_time+" DATETIME,");
        sbSQL.append(q_score1+" INTEGER,");
        sbSQL.append(q_score2+" INTEGER,");
        sbSQL.append(q_miaoshu+" TEXT)");
        db.execSQL(sbSQL.toString());
    }


    /**
     * 查询此用戶音乐记录--没有分组查询
     * @param uid 以用戶id為標準
     * @return
     */
    public List<Localmusicmodel> getPlayRecordByUid(String uid){
        // A null uid becomes an empty string, which getPlayRecord then checks with
        // StringUtils.isNull before it runs any query.
        if(uid == null){
            uid = "";
        }
        String sql = "select * from " + tableMusic + " where "+ mUid +"=?";
        return getPlayRecord(sql, new String[]{uid}, uid);
    }

    /**
     * 查询此用戶音乐记录--按照音乐分组分类id 查询
     * @param uid 以用戶id為標準
     * @param cid 以音乐分类id 为标准
     * @return
     */
    public List<Localmusicmodel> getPlayRecordByUidAndCid(String uid,int cid){
        if(uid == null){
            uid = "";
        }
        String sql = "select * from " + tableMusic + " where "+ mUid +"=? and "+ mCid +"=?";
        // cid is bound as text; the INTEGER affinity of the column converts it, so it still
        // matches the stored numbers.
        return getPlayRecord(sql, new String[]{uid, String.valueOf(cid)}, uid);
    }


    /**
     * The filter comes only from selectionArgs; uid is used for the empty check and is copied into
     * each model.
     */
    private List<Localmusicmodel> getPlayRecord(String sqlStr, String[] selectionArgs, String uid){
        List<Localmusicmodel> list = new ArrayList<Localmusicmodel>();
        if(StringUtils.isNull(sqlStr) || StringUtils.isNull(uid)){
            return list;
        }
        Cursor cursor = dbRead.rawQuery(sqlStr,selectionArgs);
        while(cursor.moveToNext()){
            String key = cursor.getString(cursor.getColumnIndex(mKey));
            String filePath = cursor.getString(cursor.getColumnIndex(mFilePath));
            // A row with a null or empty path is skipped but left in the table. A row whose file
            // no longer exists is deleted through dbWrite while this read cursor is still open.
            if(filePath != null && !filePath.equals("")){
                File file = new File(filePath);
                if(!file.exists()){
                    //本地文件被删除了，则删除此条记录
                    deletePlayRecord(key);
                    continue;
                }
            } else continue;

            String id = cursor.getString(cursor.getColumnIndex(mMId));
            String songName = cursor.getString(cursor.getColumnIndex(mSongName));
            String singerName = cursor.getString(cursor.getColumnIndex(mSingerName));

            // Example: "/x/song.mp3" gives lastIndex 6 and type "mp3". A path with no dot gives
            // -1, so the whole path becomes the type.
            int lastIndex = filePath.lastIndexOf(".");
            String type = filePath.substring(lastIndex+1,filePath.length());
            Localmusicmodel info = new Localmusicmodel(uid, id, songName, type, filePath);
            info.setClassifyId(cursor.getInt(cursor.getColumnIndex(mCid)));
            info.Setartist(singerName);

            //通过本地音乐文件，来填充数据库取不到的音乐信息
            MusicUtil.fullMusicInfo(new File(filePath), info);
            list.add(info);
        }
        cursor.close();
        AppUtils.printLog_d("DbSqlHelper", "获取音乐记录 list.size = " + list.size());
        return list;
    }

    /**
     * 查询有几个分组--【有几个用户】
     * @param db
     * @return
     */
    private List<String> getMusicUidGroup(SQLiteDatabase db){
        // Returns one entry per distinct uid, including a null uid if such rows exist. On an
        // SQLException, it returns whatever was collected before the error.
        List<String> uidList = new ArrayList<String>();
        Cursor cursor = null;
        try{
            String sql = "SELECT "+mUid+"," + " count(*) as count FROM "	+ tableMusic
                    + " GROUP BY "+mUid;
            cursor = db.rawQuery(sql, null);
            while(cursor.moveToNext()){
                String uidStr = cursor.getString(cursor.getColumnIndex(mUid));
                uidList.add(uidStr);
                AppUtils.printLog_d("DbSqlHelper", "getMusicUidGroup uid= " + uidStr);
            }
        }catch (SQLException e) {
            return uidList;
        }finally{
            if(cursor != null)
                cursor.close();
        }
        return uidList;
    }



    /**
     * 将音乐信息保存到数据库 方法一
     * @param info 音乐信息
     */
    public void addPlayRecord(Localmusicmodel info){
        // A null info is ignored without any signal to the caller.
        if (info != null) {
            addPlayRecord(info.getMkey(), info.getUid(), info.getId(), info.getClassifyId(),
                    info.Getlocaltitle(), info.Getartist(), info.Getpath());
        }
    }

    /**
     * 将音乐信息保存到数据库 方法二
     * @param key
     * @param uid
     * @param musicId
     * @param cid 音乐分类id
     * @param songName
     * @param singer
     * @param filePath
     */
    public void addPlayRecord(String key,String uid, String musicId,int cid, String songName,String singer,String filePath){
        AppUtils.printLog_d("MyDownloadServive", "添加一条音乐记录 addPlayRecord:"+songName);
        String douhao = ",";
        StringBuffer sb = new StringBuffer();
        sb.append("replace into " + tableMusic+"(");
        sb.append(mKey+douhao);
        sb.append(mUid+douhao);
        sb.append(mMId+douhao);
        sb.append(mCid+douhao);
        sb.append(mSongName+douhao);
        sb.append(mSingerName+douhao);
        sb.append(mFilePath);
        sb.append(") values(");
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?");

        sb.append(")");

        // Any failure is swallowed, so callers cannot tell whether the record was saved.
        try{
            dbWrite.execSQL(sb.toString(), new Object[]{key, uid, musicId, cid, songName, singer, filePath});
        }catch (Exception e) {

        }
    }

    /**
     * 根据用户uid 更新该用户音乐记录的分类id
     * @param db 数据库
     * @param uid 用户id
     * @param cid 分类id
     * @return
     */
    private boolean updateMuiscCid(SQLiteDatabase db,String uid,int cid) {
        // Sets the same cid on every music row of the uid, whatever their earlier cid was.
        boolean isSuccess = false;
        if(StringUtils.isNull(uid)){
            return isSuccess;
        }
        try{
            String sql = "update " + tableMusic + " set "
                    + mCid+ "=?"
                    + " where "+mUid+"=?";
            db.execSQL(sql,new Object[]{cid,uid});
            isSuccess  = true;
            AppUtils.printLog_e("DbSqlHelper", "updateMuiscCid cid:" +cid);
        }catch (Exception e) {
            isSuccess = false;
            AppUtils.printLog_e("DbSqlHelper", "updateMuiscCid error:" +e.toString());
        }
        return isSuccess;
    }

    /**
     * 根据唯一key 删除音乐信息--方法一
     * @param key 唯一主键
     */
    public void deletePlayRecord(String key){
        // Also called by getPlayRecord to prune records whose files have been deleted.
        if(!StringUtils.isNull(key)){
            AppUtils.printLog_d("DbSqlHelper", "删除一条音乐记录 deletePlayRecord:"+key);
            try{
                dbWrite.delete(tableMusic,mKey+"=?",new String[]{key});
            }catch (Exception e) {

            }
        }
    }

    /**
     * 根据uid ,cid 删除音乐记录以及文件---方法二
     * @param uid 用户id
     * @param cid 音乐分类id
     */
    public boolean deletePlayRecord(String uid,int cid){
        // The files are deleted first, using paths read through dbRead, and then the rows are
        // removed in one statement. The boolean reflects only that row delete.
        boolean isSuccess = false;
        if(StringUtils.isNull(uid)){
            return isSuccess;
        }
        //需要数据库的记录中取得文件路径 然后删除本地文件
        String sql = "select * from " + tableMusic + " where "+ mUid +"=? and "+ mCid +"=?";
        Cursor cursor = dbRead.rawQuery(sql,new String[]{uid, String.valueOf(cid)});
        while(cursor.moveToNext()){
            String filePath = cursor.getString(cursor.getColumnIndex(mFilePath));
            //删除本地文件
            FileUtils.deleteFile(filePath);
        }
        cursor.close();
        try{
            String sqlStr = "delete from " + tableMusic + " where "
                    + mUid +"=? and "
                    + mCid +"=?";
            dbWrite.execSQL(sqlStr, new Object[]{uid, String.valueOf(cid)});
            isSuccess = true;
        }catch (Exception e) {
            isSuccess = false;
            AppUtils.printLog_e("DbSqlHelper", "deletePlayRecord By uid cid error:"+e.toString());
        }
        return isSuccess;
    }

    /**
     * 添加一个问卷调查结果
     * @param uid
     * @param info
     * @return
     */
    public boolean addQuestionTestRecord(String uid,QuestionTestRecord info){
        // Every call appends a new result; nothing here prevents duplicates of the same test.
        boolean isSuccess = false;
        if(info == null || StringUtils.isNull(uid)){
            return isSuccess;
        }
        String douhao = ",";
        StringBuffer sb = new StringBuffer();
        sb.append("replace into " + tableQuestionnaireJilu+"(");
        sb.append(q_uid+douhao);
        sb.append(q_time+douhao);
        sb.append(q_score1+douhao);
        sb.append(q_score2+douhao);
        sb.append(q_miaoshu);
        sb.append(") values(");
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?"+douhao);
        sb.append("?");
        sb.append(")");
        try{
            dbWrite.execSQL(sb.toString(), new Object[]{uid, info.getTime(), info.getScore1(), info.getScore2(), info.getMiaoshu()});
            isSuccess = true;
        }catch (Exception e) {
            isSuccess = false;
            AppUtils.printLog_e("DbSqlHelper", "addQuestionTestRecord error:" + e.toString());
        }
        return isSuccess;
    }

    /**
     * 获取该用户所有问卷调查结果
     * @param uid
     * @return
     */
    public List<QuestionTestRecord> getAllQuestionTestRecord(String uid){
        // Unlike the music reads, there is no StringUtils.isNull check, so a null uid queries the
        // rows stored with "". q_id is not copied into the returned models.
        if(uid == null){
            uid = "";
        }
        String sql = "select * from " + tableQuestionnaireJilu + " where "+ q_uid +"=?";
        List<QuestionTestRecord> list = new ArrayList<QuestionTestRecord>();
        Cursor cursor = dbRead.rawQuery(sql,new String[]{uid});
        while(cursor.moveToNext()){
            QuestionTestRecord info = new QuestionTestRecord();
            info.setScore1(cursor.getInt(cursor.getColumnIndex(q_score1)));
            info.setScore2(cursor.getInt(cursor.getColumnIndex(q_score2)));
            info.setTime(cursor.getString(cursor.getColumnIndex(q_time)));
            info.setMiaoshu(cursor.getString(cursor.getColumnIndex(q_miaoshu)));
            list.add(info);
        }
        cursor.close();
        AppUtils.printLog_d("DbSqlHelper", "问卷调查记录 list.size = " + list.size());
        return list;
    }


    /**
     * 向音乐分类表中添加一条记录
     * @param uid
     * @param title 标题
     * @return
     */
    public boolean addMusicClassify(String uid,String title){
        // The new category's c_id is chosen by SQLite and not returned, so a caller that needs it
        // must read it back, for example with getMusicClassifyList.
        boolean isSuccess = false;
        if(StringUtils.isNull(title) || StringUtils.isNull(uid)){
            return isSuccess;
        }
        String douhao = ",";
        StringBuffer sb = new StringBuffer();
        sb.append("replace into " + tableMusicClassify +"(");
        sb.append(cUid+douhao);
        sb.append(cName);
        sb.append(") values(");
        sb.append("?"+douhao);
        sb.append("?");
        sb.append(")");

        try{
            dbWrite.execSQL(sb.toString(), new Object[]{uid, title});
            isSuccess = true;
        }catch (Exception e) {
            isSuccess = false;
            AppUtils.printLog_e("DbSqlHelper", "addMusicClassify error:" +e.toString());
        }
        return isSuccess;
    }


    /**
     * 向音乐分类表中添加一条记录---供数据库升级时调用
     * @param db
     * @param uid
     * @param title 分类标题
     * @param cid 分类id
     * @return
     */
    private boolean addMusicClassify(SQLiteDatabase db, String uid,int cid, String title){
        // cid is written into the SQL text as an int literal. Because c_id is given, replace into
        // overwrites any existing category with that id.
        boolean isSuccess = false;
        if(StringUtils.isNull(title) || StringUtils.isNull(uid)){
            return isSuccess;
        }
        String douhao = ",";
        StringBuffer sb = new StringBuffer();
        sb.append("replace into " + tableMusicClassify +"(");
        sb.append(cId+douhao);
        sb.append(cUid+douhao);
        sb.append(cName);
        sb.append(") values(");
        sb.append(cid+douhao);
        sb.append("?"+douhao);
        sb.append("?");
        sb.append(")");

        try{
            db.execSQL(sb.toString(), new Object[]{uid, title});
            isSuccess = true;
            AppUtils.printLog_d("DbSqlHelper", "addMusicClassify cid:" + cid +" uid:" + uid);
        }catch (Exception e) {
            isSuccess = false;
            AppUtils.printLog_d("DbSqlHelper", "addMusicClassify error:" + e.toString());
        }
        return isSuccess;
    }

    /**
     * 根据用户的id 查询该用户所有的音乐分类列表，
     * 查询处方歌单以及手动创建的歌单, 设置默认处方歌单在首位
     * @param uid
     * @return
     */
    public List<MusicClassifyInfo> getMusicClassifyList(String uid){
        // The default category is found by MusicClassifyInfo.isDefaultClassify and marked as
        // selected. If several rows qualify, only the last one read is kept.
        if(uid == null){
            uid = "";
        }
        String sql = "select * from " + tableMusicClassify + " where "+ cUid +"=?";
        List<MusicClassifyInfo> list = new ArrayList<MusicClassifyInfo>();
        Cursor cursor = dbRead.rawQuery(sql,new String[]{uid});
        MusicClassifyInfo defaultCInfo = null;
        while(cursor.moveToNext()){
            MusicClassifyInfo info = new MusicClassifyInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex(cId)));
            info.setTitle(cursor.getString(cursor.getColumnIndex(cName)));
            if(info.isDefaultClassify(uid)){
                defaultCInfo = info;
                //如果该记录是 处方歌单， 则表示要设置选中
                defaultCInfo.setSelected(true);
            } else{
                list.add(info);
            }
        }
        //如果有查询到处方歌单在首位
        if(defaultCInfo != null){
            // Example: rows read as A, default, B give the list [default, A, B].
            list.add(0, defaultCInfo);
        }
        cursor.close();
        AppUtils.printLog_d("DbSqlHelper", "getMusicClassifyList list.size = " + list.size());
        return list;
    }

    /**
     * 根据cid 删除音乐分类
     * @param cid 音乐分类id
     */
    public boolean deleteMusicClassify(int cid){
        // Only the category row is removed; music rows that still carry this cid are left
        // untouched. deletePlayRecord(uid, cid) handles those rows and their files.
        boolean isSuccess = false;
        try{
            String sql = "delete from "+ tableMusicClassify + " where " +cId +"=" +cid;
            dbWrite.execSQL(sql);
            isSuccess = true;
            AppUtils.printLog_d("DbSqlHelper", "deleteMusicClassify cid:" +cid);
        }catch (Exception e) {
            isSuccess = false;
            AppUtils.printLog_d("DbSqlHelper", "deleteMusicClassify error:" + e.toString());
        }
        return isSuccess;
    }

}
