/*
 * Follows one sleep session from start(): it stamps startTime, inserts a Sleep row on a
 * single-thread executor and subscribes to two LiveEventBus keys. Each sound delta from
 * CONST_SLEEP_DELTA is handed to that executor. There it goes to SleepMonitor.detectSleep until
 * that returns a nonzero id, and from then on it is stored as a SleepAcc row under recordId. An
 * event_clear_lock event only raises clearCount. start must run before the other instance methods,
 * because they read its lateinit fields and its startTime. The companion builds the Room DAO on
 * first use and lists and trims the recording files kept under filesDir/sleep.
 */
package app.sleep

import android.content.Context
import android.os.PowerManager
import androidx.lifecycle.Observer
import androidx.room.Room
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.Utils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sz.sleep.internal.database.AppDatabase
import prefs.Preferences
import dao.SleepDaoImpl
import entity.Sleep
import entity.SleepAcc
import java.io.File
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import recordsound.RecordSoundFiles

class SleepObserver {
    private var startTime = 0L
    private var sessionId :Long= 0
    /**
     * There is one thread, so the insert, detection and SleepAcc writes run one at a time, in the
     * order they were queued.
     */
    private lateinit var executor: ExecutorService
    private lateinit var preferences: Preferences
    private var minDuration :Long = 0
    /**
     * Holds the id that insertSleep returned for this session's Sleep row, and SleepAcc rows are
     * written against it.
     */
    var recordId :Long= 0
    private lateinit var listener: AudioSegmenter
    /**
     * Counts event_clear_lock events; start does not reset it.
     */
    var clearCount = 0

    /**
     * A new SleepMonitor is made for each session on every start.
     */
    lateinit var sleepHelper : app.sleep2.SleepMonitor
    private lateinit var powerManager: PowerManager
    /**
     * Kept so that observeEvents can remove the previous observer before it adds a new one.
     */
    lateinit var deltaObserver : Observer<Double>
    lateinit var clearObserver : Observer<Any?>

    fun collectRecordings(): RecordSoundFiles {
        var recordings = RecordSoundFiles()
        try {
            // Recordings live under a directory named by the session's startTime, so this finds
            // nothing before start has run.
            val recordDir =
                File("${Utils.getApp().filesDir.absolutePath}/sleep/${startTime}")
            if (recordDir.exists()) {
                val paths = StringBuilder()

                paths.append(recordDir.absolutePath)//添加文件根目录
                // Each call gets its own copy of the root path, because collectFiles appends the
                // folder name to the builder it receives.
                collectFiles(StringBuilder(paths), recordings, "Speech")
                collectFiles(StringBuilder(paths), recordings, "Snoring")
            }
        } catch (e: Exception) {
        }
        return recordings
    }
    companion object {
        val dao: SleepDaoImpl
            get() {
                // Double-checked locking, so the Room database is built at most once across
                // threads.
                if (AppDatabase.instance == null) {
                    synchronized(AppDatabase::class.java) {
                        if (AppDatabase.instance == null) {
                            AppDatabase.instance =
                                Room.databaseBuilder(Utils.getApp().applicationContext, AppDatabase::class.java, "sleep_database").build()
                        }
                    }
                }
                return AppDatabase.instance.getSleepDao()
            }

        /**
         * Appends the folder to paths and assigns that folder's file list. Speech, Snoring and
         * Cough have fields of their own, and any other name goes to environment.
         */
        private fun collectFiles(paths: StringBuilder, recordings: RecordSoundFiles, folder: String) {
            paths.append("/$folder")
            var traversalCode = mutableListOf<File>()
            val dir = File(paths.toString())
            if (dir.exists()) {
                val files = dir.listFiles()
                assert(files != null)
                // If the folder does not exist, the list stays empty and that empty list is still
                // assigned.
                Collections.addAll(traversalCode, *files!!)
            }

            when (folder) {
                "Speech" -> recordings.speech = traversalCode
                "Snoring" -> recordings.snoring = traversalCode
                "Cough" -> recordings.cough = traversalCode
                else -> recordings.environment = traversalCode
            }
        }
        // 统计目录下的文件数，文件较多时按时间间隔清理
        fun countFiles(sessionId: Long,folder: String): Int {
            val dir = File("${Utils.getApp().filesDir.absolutePath}/sleep/${sessionId}/${folder}")
            if (!dir.exists()) return 0
            // trimByTimeGap walks the files in the order listFiles returns them. Every name must
            // start with 13 digits, or toLong throws.
            var fileList = dir.listFiles()!!.toList()
            // Fewer than 7 files are left alone. The returned size is taken from the listing made
            // before any deletion.
            if (fileList.size < 7) return fileList.size else {
                trimByTimeGap(fileList)
                return fileList.size
            }
        }
        fun trimFilesBySize(audios:List<File>){
            // Keeps the two largest files and deletes the rest. For example, sizes 5, 9, 3 and 7
            // keep 9 and 7.
            if (audios.size <= 2) {
            } else {
                //容量最大的2个
                val audioComparator =
                    Comparator<File> { audio1, audio2 ->
                        val long1 = audio1.length()
                        val long2 = audio2.length()
                        long2.compareTo(long1)
                    }
                // Sorting a copy leaves the caller's list, which may be a subList view, in its own
                // order.
                val newFiles = ArrayList(audios)
                Collections.sort(newFiles, audioComparator)
                for (i in 2 until newFiles.size) {
                    newFiles[i].delete()
                }
            }
        }
        /**
         * Splits the list at the first file more than an hour after the segment's first file,
         * keeps the two largest files before that point and repeats on the rest. For example,
         * files at 0, 30, 70, 100 and 150 minutes keep 0 and 30, then keep 70 and 100, and leave
         * 150 alone.
         */
        fun trimByTimeGap(files: List<File>) {
            // Two or fewer files are kept whole, which also ends the recursion.
            if (files.size <= 2) {return}
            val timestamps = mutableListOf<Long>()
            var trimmed = false
            timestamps.clear()
            for (index in files.indices) {
                if (index != 0) {
                    // 提取文件名时间字段
                    val ts = files[index].name.substring(0, 13).toLong()
                    // Only the first file's timestamp is ever stored, so each gap is measured from
                    // the start of the current segment in list order.
                    val previous = timestamps.last()
                    // One hour. For example, files at 0, 30 and 70 minutes split before the
                    // 70-minute file.
                    if (ts - previous > 60 * 60 * 1000) {
                        // 找到断点，截断并递归调用
                        val before = files.subList(0, index)
                        trimFilesBySize(before)
                        val after = files.subList(index, files.size)
                        trimByTimeGap(after)  // 递归处理后段
                        trimmed = true
                        break
                    }
                } else {
                    timestamps.add(files[index].name.substring(0, 13).toLong())
                }
            }
            // If no gap is over an hour, the whole list keeps only its two largest files.
            if (!trimmed) {
                trimFilesBySize(files)
            }
        }
    }

    private fun onClearEvent(value: Any?) {clearCount++}
    /**
     * Database work is moved off the observer callback onto the executor.
     */
    private fun onSoundDelta(value: Double){ executor.execute{handleSoundLevel(value)} }

    private fun insertSession() {
        val session = Sleep(startTime, TimeUtils.millis2String(startTime))

        recordId = dao.insertSleep(session)
    }

    private fun handleSoundLevel(delta: Double){
        // Until a session id is found, each delta goes to evaluation instead of storage.
        if (sessionId == 0L) {
            // A nonzero id from detectSleep becomes sessionId, and later deltas are stored
            // instead; a zero keeps evaluation going.
            val id = sleepHelper.detectSleep(startTime, delta,powerManager)
            if (id != 0L && sessionId != id) {
                sessionId = id
            }
        } else if (recordId != -1L) {
            // The row is stamped when the executor runs this, which can be later than when the
            // event arrived.
            val now = System.currentTimeMillis()
                val audio = SleepAcc(recordId,now,TimeUtils.millis2String(now),delta)
                dao.insertSleepAcc(audio)
        }
    }

    /**
     * Each call starts a new session with a new startTime, so collectRecordings then looks in a
     * new directory.
     */
    fun start(newListener: AudioSegmenter) {
            listener = newListener
            // Set before insertSession is queued, so handleSoundLevel ignores deltas until the row
            // id arrives.
            recordId = -1
        // 重置状态变量
        startTime = System.currentTimeMillis()
        sessionId = 0L
        sleepHelper =app.sleep2.SleepMonitor()
            // Created before the insert and the observers, because both post work to it.
            executor = Executors.newSingleThreadExecutor()
        powerManager = Utils.getApp().applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        // This is queued before observeEvents subscribes, so on the single thread the insert runs
        // before any delta's handleSoundLevel.
        executor.execute{ insertSession()}
        observeEvents()


        }
    /**
     * Removes the observers from any earlier call first, so each key keeps only one observer from
     * this object.
     */
    fun observeEvents() {
        if (::deltaObserver.isInitialized) LiveEventBus.get<Double>("CONST_SLEEP_DELTA").removeObserver(deltaObserver)
        if (::clearObserver.isInitialized) LiveEventBus.get<Any?>("event_clear_lock").removeObserver(clearObserver)
       deltaObserver = Observer { onSoundDelta(it)  }
        LiveEventBus.get<Double>("CONST_SLEEP_DELTA").observeForever(deltaObserver)
        clearObserver = Observer { onClearEvent(it) }
        LiveEventBus.get<Any?>("event_clear_lock").observeForever(clearObserver)
    }


    }
