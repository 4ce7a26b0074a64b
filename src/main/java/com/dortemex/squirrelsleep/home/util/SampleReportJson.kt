/*
 * Both functions build their JSON on every call from triple-quoted raw strings, so nothing is
 * cached and whitespace or line breaks around the text are harmless to a JSON parser. Any edit
 * must keep the text valid JSON by hand, since no part of this code checks it. Within each record
 * the numbers are kept consistent: duration equals endTimeMillis minus startTimeMillis, and each
 * sleepList timeStamp is in seconds, not milliseconds. The first record's list starts at
 * startTimeMillis / 1000, and each entry begins where the last one ended, at timeStamp + minutes ×
 * 60, so 15 minutes moves the next one by 900. Its minutes sum to duration: 466 minutes is
 * 27,960,000 ms. gotoSleepTime is the second entry's start, given in milliseconds.
 */
package com.dortemex.squirrelsleep.home.util

/**
 * 示例数据：用户还没有自己的睡眠记录时，报告页展示的示例报告（sampleRecordJson）与示例趋势（sampleHistoryJson），
 * 格式同睡眠 SDK 的 HistorySleepRecord；示例趋势的第一晚即示例报告。
 */
fun sampleRecordJson(): String = """
{
 "key": "sleep_data_2024-05-20 23:12",
 "date": "2024-05-20",
 "startTime": "2024-05-20 23:12:00",
 "endTime": "2024-05-21 06:58:00",
 "startTimeMillis": 1716217920000,
 "endTimeMillis": 1716245880000,
 "duration": 27960000,
 "score": 81,
 "sleepAllInfo": {
  "score": 81,
  "startTime": "2024-05-20 23:12:00",
  "endTime": "2024-05-21 06:58:00",
  "sleepEfficiency": 89,
  "sleepList": [
   {
    "value": 5,
    "timeStamp": 1716217920,
    "minutes": 15
   },
   {
    "value": 2,
    "timeStamp": 1716218820,
    "minutes": 40
   },
   {
    "value": 1,
    "timeStamp": 1716221220,
    "minutes": 55
   },
   {
    "value": 2,
    "timeStamp": 1716224520,
    "minutes": 35
   },
   {
    "value": 5,
    "timeStamp": 1716226620,
    "minutes": 5
   },
   {
    "value": 2,
    "timeStamp": 1716226920,
    "minutes": 45
   },
   {
    "value": 1,
    "timeStamp": 1716229620,
    "minutes": 40
   },
   {
    "value": 2,
    "timeStamp": 1716232020,
    "minutes": 50
   },
   {
    "value": 5,
    "timeStamp": 1716235020,
    "minutes": 6
   },
   {
    "value": 2,
    "timeStamp": 1716235380,
    "minutes": 60
   },
   {
    "value": 1,
    "timeStamp": 1716238980,
    "minutes": 25
   },
   {
    "value": 2,
    "timeStamp": 1716240480,
    "minutes": 90
   }
  ],
  "noiseList": [],
  "startTimeMillis": 1716217920000,
  "endTimeMillis": 1716245880000,
  "gotoSleepTime": 1716218820000,
  "moveSoundNum": 0,
  "sleepAge": 0,
  "grindTeethAudioList": [],
  "apneaAudioList": [],
  "snoreAudioList": [
   {
    "timeMillis": 1716222600000,
    "time": "2024-05-21 00:30:00",
    "timeLength": 26000,
    "audioPath": "",
    "length": 0,
    "type": 2,
    "decibel": 45,
    "wavePath": ""
   },
   {
    "timeMillis": 1716224700000,
    "time": "2024-05-21 01:05:00",
    "timeLength": 33000,
    "audioPath": "",
    "length": 0,
    "type": 2,
    "decibel": 56,
    "wavePath": ""
   },
   {
    "timeMillis": 1716226800000,
    "time": "2024-05-21 01:40:00",
    "timeLength": 40000,
    "audioPath": "",
    "length": 0,
    "type": 2,
    "decibel": 67,
    "wavePath": ""
   }
  ],
  "coughAudioList": [],
  "dreamAudioList": [],
  "environmentAudioList": [],
  "environmentSounds": [
   {
    "totalDecibel": 1920.0,
    "dataCount": 60,
    "maxDecibel": 44.0,
    "minDecibel": 24.0,
    "hourKey": "2024-05-20 23"
   },
   {
    "totalDecibel": 2502.0,
    "dataCount": 60,
    "maxDecibel": 53.7,
    "minDecibel": 33.7,
    "hourKey": "2024-05-21 00"
   },
   {
    "totalDecibel": 1782.0,
    "dataCount": 60,
    "maxDecibel": 41.7,
    "minDecibel": 21.7,
    "hourKey": "2024-05-21 01"
   },
   {
    "totalDecibel": 2034.0,
    "dataCount": 60,
    "maxDecibel": 45.9,
    "minDecibel": 25.9,
    "hourKey": "2024-05-21 02"
   },
   {
    "totalDecibel": 2316.0,
    "dataCount": 60,
    "maxDecibel": 50.6,
    "minDecibel": 30.6,
    "hourKey": "2024-05-21 03"
   },
   {
    "totalDecibel": 1806.0,
    "dataCount": 60,
    "maxDecibel": 42.1,
    "minDecibel": 22.1,
    "hourKey": "2024-05-21 04"
   },
   {
    "totalDecibel": 2088.0,
    "dataCount": 60,
    "maxDecibel": 46.8,
    "minDecibel": 26.8,
    "hourKey": "2024-05-21 05"
   },
   {
    "totalDecibel": 1710.0,
    "dataCount": 60,
    "maxDecibel": 40.5,
    "minDecibel": 20.5,
    "hourKey": "2024-05-21 06"
   }
  ]
 }
}
"""

/**
 * The first array element is spliced in by string interpolation, so the trend's first night is the
 * very same text as the sample report and changes with it. The seven records are ordered by
 * startTimeMillis, newest first. Two pairs of records share the same "date" value, so only "key"
 * tells records apart. In every record the last sleepList entry's minutes (90, 44, 94, 104, 24,
 * 54, 79) is set so that the entry ends exactly at endTimeMillis. For example, 44 minutes adds
 * 2,640 seconds to its timeStamp.
 */
fun sampleHistoryJson(): String = """
[
${sampleRecordJson()},
 {
  "key": "sleep_data_2024-05-20 00:05",
  "date": "2024-05-20",
  "startTime": "2024-05-20 00:05:00",
  "endTime": "2024-05-20 07:05:00",
  "startTimeMillis": 1716134700000,
  "endTimeMillis": 1716159900000,
  "duration": 25200000,
  "score": 72,
  "sleepAllInfo": {
   "score": 72,
   "startTime": "2024-05-20 00:05:00",
   "endTime": "2024-05-20 07:05:00",
   "sleepEfficiency": 85,
   "sleepList": [
    {
     "value": 5,
     "timeStamp": 1716134700,
     "minutes": 15
    },
    {
     "value": 2,
     "timeStamp": 1716135600,
     "minutes": 40
    },
    {
     "value": 1,
     "timeStamp": 1716138000,
     "minutes": 55
    },
    {
     "value": 2,
     "timeStamp": 1716141300,
     "minutes": 35
    },
    {
     "value": 5,
     "timeStamp": 1716143400,
     "minutes": 5
    },
    {
     "value": 2,
     "timeStamp": 1716143700,
     "minutes": 45
    },
    {
     "value": 1,
     "timeStamp": 1716146400,
     "minutes": 40
    },
    {
     "value": 2,
     "timeStamp": 1716148800,
     "minutes": 50
    },
    {
     "value": 5,
     "timeStamp": 1716151800,
     "minutes": 6
    },
    {
     "value": 2,
     "timeStamp": 1716152160,
     "minutes": 60
    },
    {
     "value": 1,
     "timeStamp": 1716155760,
     "minutes": 25
    },
    {
     "value": 2,
     "timeStamp": 1716157260,
     "minutes": 44
    }
   ],
   "noiseList": [],
   "startTimeMillis": 1716134700000,
   "endTimeMillis": 1716159900000,
   "gotoSleepTime": 1716135600000,
   "moveSoundNum": 0,
   "sleepAge": 0,
   "grindTeethAudioList": [],
   "apneaAudioList": [
    {
     "timeMillis": 1716144900000,
     "time": "2024-05-20 02:55:00",
     "timeLength": 12000,
     "audioPath": "",
     "length": 0,
     "type": 5,
     "decibel": 50,
     "wavePath": ""
    },
    {
     "timeMillis": 1716150300000,
     "time": "2024-05-20 04:25:00",
     "timeLength": 12000,
     "audioPath": "",
     "length": 0,
     "type": 5,
     "decibel": 55,
     "wavePath": ""
    }
   ],
   "snoreAudioList": [
    {
     "timeMillis": 1716139200000,
     "time": "2024-05-20 01:20:00",
     "timeLength": 25000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 70,
     "wavePath": ""
    },
    {
     "timeMillis": 1716141300000,
     "time": "2024-05-20 01:55:00",
     "timeLength": 32000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 51,
     "wavePath": ""
    },
    {
     "timeMillis": 1716143400000,
     "time": "2024-05-20 02:30:00",
     "timeLength": 39000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 62,
     "wavePath": ""
    },
    {
     "timeMillis": 1716145500000,
     "time": "2024-05-20 03:05:00",
     "timeLength": 46000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 73,
     "wavePath": ""
    },
    {
     "timeMillis": 1716147600000,
     "time": "2024-05-20 03:40:00",
     "timeLength": 23000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 54,
     "wavePath": ""
    }
   ],
   "coughAudioList": [],
   "dreamAudioList": [],
   "environmentAudioList": [],
   "environmentSounds": [
    {
     "totalDecibel": 1932.0,
     "dataCount": 60,
     "maxDecibel": 44.2,
     "minDecibel": 24.2,
     "hourKey": "2024-05-20 00"
    },
    {
     "totalDecibel": 2346.0,
     "dataCount": 60,
     "maxDecibel": 51.1,
     "minDecibel": 31.1,
     "hourKey": "2024-05-20 01"
    },
    {
     "totalDecibel": 2268.0,
     "dataCount": 60,
     "maxDecibel": 49.8,
     "minDecibel": 29.8,
     "hourKey": "2024-05-20 02"
    },
    {
     "totalDecibel": 1884.0,
     "dataCount": 60,
     "maxDecibel": 43.4,
     "minDecibel": 23.4,
     "hourKey": "2024-05-20 03"
    },
    {
     "totalDecibel": 2160.0,
     "dataCount": 60,
     "maxDecibel": 48.0,
     "minDecibel": 28.0,
     "hourKey": "2024-05-20 04"
    },
    {
     "totalDecibel": 2124.0,
     "dataCount": 60,
     "maxDecibel": 47.4,
     "minDecibel": 27.4,
     "hourKey": "2024-05-20 05"
    },
    {
     "totalDecibel": 2418.0,
     "dataCount": 60,
     "maxDecibel": 52.3,
     "minDecibel": 32.3,
     "hourKey": "2024-05-20 06"
    },
    {
     "totalDecibel": 2292.0,
     "dataCount": 60,
     "maxDecibel": 50.2,
     "minDecibel": 30.2,
     "hourKey": "2024-05-20 07"
    }
   ]
  }
 },
 {
  "key": "sleep_data_2024-05-18 23:15",
  "date": "2024-05-18",
  "startTime": "2024-05-18 23:15:00",
  "endTime": "2024-05-19 07:05:00",
  "startTimeMillis": 1716045300000,
  "endTimeMillis": 1716073500000,
  "duration": 28200000,
  "score": 80,
  "sleepAllInfo": {
   "score": 80,
   "startTime": "2024-05-18 23:15:00",
   "endTime": "2024-05-19 07:05:00",
   "sleepEfficiency": 89,
   "sleepList": [
    {
     "value": 5,
     "timeStamp": 1716045300,
     "minutes": 15
    },
    {
     "value": 2,
     "timeStamp": 1716046200,
     "minutes": 40
    },
    {
     "value": 1,
     "timeStamp": 1716048600,
     "minutes": 55
    },
    {
     "value": 2,
     "timeStamp": 1716051900,
     "minutes": 35
    },
    {
     "value": 5,
     "timeStamp": 1716054000,
     "minutes": 5
    },
    {
     "value": 2,
     "timeStamp": 1716054300,
     "minutes": 45
    },
    {
     "value": 1,
     "timeStamp": 1716057000,
     "minutes": 40
    },
    {
     "value": 2,
     "timeStamp": 1716059400,
     "minutes": 50
    },
    {
     "value": 5,
     "timeStamp": 1716062400,
     "minutes": 6
    },
    {
     "value": 2,
     "timeStamp": 1716062760,
     "minutes": 60
    },
    {
     "value": 1,
     "timeStamp": 1716066360,
     "minutes": 25
    },
    {
     "value": 2,
     "timeStamp": 1716067860,
     "minutes": 94
    }
   ],
   "noiseList": [],
   "startTimeMillis": 1716045300000,
   "endTimeMillis": 1716073500000,
   "gotoSleepTime": 1716046200000,
   "moveSoundNum": 0,
   "sleepAge": 0,
   "grindTeethAudioList": [],
   "apneaAudioList": [
    {
     "timeMillis": 1716055260000,
     "time": "2024-05-19 02:01:00",
     "timeLength": 12000,
     "audioPath": "",
     "length": 0,
     "type": 5,
     "decibel": 50,
     "wavePath": ""
    }
   ],
   "snoreAudioList": [
    {
     "timeMillis": 1716049620000,
     "time": "2024-05-19 00:27:00",
     "timeLength": 24000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 65,
     "wavePath": ""
    },
    {
     "timeMillis": 1716051720000,
     "time": "2024-05-19 01:02:00",
     "timeLength": 31000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 46,
     "wavePath": ""
    },
    {
     "timeMillis": 1716053820000,
     "time": "2024-05-19 01:37:00",
     "timeLength": 38000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 57,
     "wavePath": ""
    },
    {
     "timeMillis": 1716055920000,
     "time": "2024-05-19 02:12:00",
     "timeLength": 45000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 68,
     "wavePath": ""
    }
   ],
   "coughAudioList": [],
   "dreamAudioList": [],
   "environmentAudioList": [],
   "environmentSounds": [
    {
     "totalDecibel": 2142.0,
     "dataCount": 60,
     "maxDecibel": 47.7,
     "minDecibel": 27.7,
     "hourKey": "2024-05-18 23"
    },
    {
     "totalDecibel": 1734.0,
     "dataCount": 60,
     "maxDecibel": 40.9,
     "minDecibel": 20.9,
     "hourKey": "2024-05-19 00"
    },
    {
     "totalDecibel": 1728.0,
     "dataCount": 60,
     "maxDecibel": 40.8,
     "minDecibel": 20.8,
     "hourKey": "2024-05-19 01"
    },
    {
     "totalDecibel": 1854.0,
     "dataCount": 60,
     "maxDecibel": 42.9,
     "minDecibel": 22.9,
     "hourKey": "2024-05-19 02"
    },
    {
     "totalDecibel": 2250.0,
     "dataCount": 60,
     "maxDecibel": 49.5,
     "minDecibel": 29.5,
     "hourKey": "2024-05-19 03"
    },
    {
     "totalDecibel": 2040.0,
     "dataCount": 60,
     "maxDecibel": 46.0,
     "minDecibel": 26.0,
     "hourKey": "2024-05-19 04"
    },
    {
     "totalDecibel": 1944.0,
     "dataCount": 60,
     "maxDecibel": 44.4,
     "minDecibel": 24.4,
     "hourKey": "2024-05-19 05"
    },
    {
     "totalDecibel": 2172.0,
     "dataCount": 60,
     "maxDecibel": 48.2,
     "minDecibel": 28.2,
     "hourKey": "2024-05-19 06"
    },
    {
     "totalDecibel": 2058.0,
     "dataCount": 60,
     "maxDecibel": 46.3,
     "minDecibel": 26.3,
     "hourKey": "2024-05-19 07"
    }
   ]
  }
 },
 {
  "key": "sleep_data_2024-05-17 22:50",
  "date": "2024-05-17",
  "startTime": "2024-05-17 22:50:00",
  "endTime": "2024-05-18 06:50:00",
  "startTimeMillis": 1715957400000,
  "endTimeMillis": 1715986200000,
  "duration": 28800000,
  "score": 82,
  "sleepAllInfo": {
   "score": 82,
   "startTime": "2024-05-17 22:50:00",
   "endTime": "2024-05-18 06:50:00",
   "sleepEfficiency": 90,
   "sleepList": [
    {
     "value": 5,
     "timeStamp": 1715957400,
     "minutes": 15
    },
    {
     "value": 2,
     "timeStamp": 1715958300,
     "minutes": 40
    },
    {
     "value": 1,
     "timeStamp": 1715960700,
     "minutes": 55
    },
    {
     "value": 2,
     "timeStamp": 1715964000,
     "minutes": 35
    },
    {
     "value": 5,
     "timeStamp": 1715966100,
     "minutes": 5
    },
    {
     "value": 2,
     "timeStamp": 1715966400,
     "minutes": 45
    },
    {
     "value": 1,
     "timeStamp": 1715969100,
     "minutes": 40
    },
    {
     "value": 2,
     "timeStamp": 1715971500,
     "minutes": 50
    },
    {
     "value": 5,
     "timeStamp": 1715974500,
     "minutes": 6
    },
    {
     "value": 2,
     "timeStamp": 1715974860,
     "minutes": 60
    },
    {
     "value": 1,
     "timeStamp": 1715978460,
     "minutes": 25
    },
    {
     "value": 2,
     "timeStamp": 1715979960,
     "minutes": 104
    }
   ],
   "noiseList": [],
   "startTimeMillis": 1715957400000,
   "endTimeMillis": 1715986200000,
   "gotoSleepTime": 1715958300000,
   "moveSoundNum": 0,
   "sleepAge": 0,
   "grindTeethAudioList": [],
   "apneaAudioList": [],
   "snoreAudioList": [
    {
     "timeMillis": 1715961540000,
     "time": "2024-05-17 23:59:00",
     "timeLength": 23000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 60,
     "wavePath": ""
    },
    {
     "timeMillis": 1715963640000,
     "time": "2024-05-18 00:34:00",
     "timeLength": 30000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 71,
     "wavePath": ""
    },
    {
     "timeMillis": 1715965740000,
     "time": "2024-05-18 01:09:00",
     "timeLength": 37000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 52,
     "wavePath": ""
    }
   ],
   "coughAudioList": [],
   "dreamAudioList": [],
   "environmentAudioList": [],
   "environmentSounds": [
    {
     "totalDecibel": 1926.0,
     "dataCount": 60,
     "maxDecibel": 44.1,
     "minDecibel": 24.1,
     "hourKey": "2024-05-17 22"
    },
    {
     "totalDecibel": 1800.0,
     "dataCount": 60,
     "maxDecibel": 42.0,
     "minDecibel": 22.0,
     "hourKey": "2024-05-17 23"
    },
    {
     "totalDecibel": 1776.0,
     "dataCount": 60,
     "maxDecibel": 41.6,
     "minDecibel": 21.6,
     "hourKey": "2024-05-18 00"
    },
    {
     "totalDecibel": 1938.0,
     "dataCount": 60,
     "maxDecibel": 44.3,
     "minDecibel": 24.3,
     "hourKey": "2024-05-18 01"
    },
    {
     "totalDecibel": 2364.0,
     "dataCount": 60,
     "maxDecibel": 51.4,
     "minDecibel": 31.4,
     "hourKey": "2024-05-18 02"
    },
    {
     "totalDecibel": 1830.0,
     "dataCount": 60,
     "maxDecibel": 42.5,
     "minDecibel": 22.5,
     "hourKey": "2024-05-18 03"
    },
    {
     "totalDecibel": 2166.0,
     "dataCount": 60,
     "maxDecibel": 48.1,
     "minDecibel": 28.1,
     "hourKey": "2024-05-18 04"
    },
    {
     "totalDecibel": 2214.0,
     "dataCount": 60,
     "maxDecibel": 48.9,
     "minDecibel": 28.9,
     "hourKey": "2024-05-18 05"
    },
    {
     "totalDecibel": 1992.0,
     "dataCount": 60,
     "maxDecibel": 45.2,
     "minDecibel": 25.2,
     "hourKey": "2024-05-18 06"
    }
   ]
  }
 },
 {
  "key": "sleep_data_2024-05-17 00:20",
  "date": "2024-05-17",
  "startTime": "2024-05-17 00:20:00",
  "endTime": "2024-05-17 07:00:00",
  "startTimeMillis": 1715876400000,
  "endTimeMillis": 1715900400000,
  "duration": 24000000,
  "score": 70,
  "sleepAllInfo": {
   "score": 70,
   "startTime": "2024-05-17 00:20:00",
   "endTime": "2024-05-17 07:00:00",
   "sleepEfficiency": 84,
   "sleepList": [
    {
     "value": 5,
     "timeStamp": 1715876400,
     "minutes": 15
    },
    {
     "value": 2,
     "timeStamp": 1715877300,
     "minutes": 40
    },
    {
     "value": 1,
     "timeStamp": 1715879700,
     "minutes": 55
    },
    {
     "value": 2,
     "timeStamp": 1715883000,
     "minutes": 35
    },
    {
     "value": 5,
     "timeStamp": 1715885100,
     "minutes": 5
    },
    {
     "value": 2,
     "timeStamp": 1715885400,
     "minutes": 45
    },
    {
     "value": 1,
     "timeStamp": 1715888100,
     "minutes": 40
    },
    {
     "value": 2,
     "timeStamp": 1715890500,
     "minutes": 50
    },
    {
     "value": 5,
     "timeStamp": 1715893500,
     "minutes": 6
    },
    {
     "value": 2,
     "timeStamp": 1715893860,
     "minutes": 60
    },
    {
     "value": 1,
     "timeStamp": 1715897460,
     "minutes": 25
    },
    {
     "value": 2,
     "timeStamp": 1715898960,
     "minutes": 24
    }
   ],
   "noiseList": [],
   "startTimeMillis": 1715876400000,
   "endTimeMillis": 1715900400000,
   "gotoSleepTime": 1715877300000,
   "moveSoundNum": 0,
   "sleepAge": 0,
   "grindTeethAudioList": [],
   "apneaAudioList": [
    {
     "timeMillis": 1715885880000,
     "time": "2024-05-17 02:58:00",
     "timeLength": 12000,
     "audioPath": "",
     "length": 0,
     "type": 5,
     "decibel": 50,
     "wavePath": ""
    },
    {
     "timeMillis": 1715891280000,
     "time": "2024-05-17 04:28:00",
     "timeLength": 12000,
     "audioPath": "",
     "length": 0,
     "type": 5,
     "decibel": 55,
     "wavePath": ""
    }
   ],
   "snoreAudioList": [
    {
     "timeMillis": 1715880360000,
     "time": "2024-05-17 01:26:00",
     "timeLength": 22000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 55,
     "wavePath": ""
    },
    {
     "timeMillis": 1715882460000,
     "time": "2024-05-17 02:01:00",
     "timeLength": 29000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 66,
     "wavePath": ""
    },
    {
     "timeMillis": 1715884560000,
     "time": "2024-05-17 02:36:00",
     "timeLength": 36000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 47,
     "wavePath": ""
    },
    {
     "timeMillis": 1715886660000,
     "time": "2024-05-17 03:11:00",
     "timeLength": 43000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 58,
     "wavePath": ""
    },
    {
     "timeMillis": 1715888760000,
     "time": "2024-05-17 03:46:00",
     "timeLength": 20000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 69,
     "wavePath": ""
    }
   ],
   "coughAudioList": [],
   "dreamAudioList": [],
   "environmentAudioList": [],
   "environmentSounds": [
    {
     "totalDecibel": 2208.0,
     "dataCount": 60,
     "maxDecibel": 48.8,
     "minDecibel": 28.8,
     "hourKey": "2024-05-17 00"
    },
    {
     "totalDecibel": 2478.0,
     "dataCount": 60,
     "maxDecibel": 53.3,
     "minDecibel": 33.3,
     "hourKey": "2024-05-17 01"
    },
    {
     "totalDecibel": 2166.0,
     "dataCount": 60,
     "maxDecibel": 48.1,
     "minDecibel": 28.1,
     "hourKey": "2024-05-17 02"
    },
    {
     "totalDecibel": 2016.0,
     "dataCount": 60,
     "maxDecibel": 45.6,
     "minDecibel": 25.6,
     "hourKey": "2024-05-17 03"
    },
    {
     "totalDecibel": 2502.0,
     "dataCount": 60,
     "maxDecibel": 53.7,
     "minDecibel": 33.7,
     "hourKey": "2024-05-17 04"
    },
    {
     "totalDecibel": 1722.0,
     "dataCount": 60,
     "maxDecibel": 40.7,
     "minDecibel": 20.7,
     "hourKey": "2024-05-17 05"
    },
    {
     "totalDecibel": 2400.0,
     "dataCount": 60,
     "maxDecibel": 52.0,
     "minDecibel": 32.0,
     "hourKey": "2024-05-17 06"
    }
   ]
  }
 },
 {
  "key": "sleep_data_2024-05-15 23:40",
  "date": "2024-05-15",
  "startTime": "2024-05-15 23:40:00",
  "endTime": "2024-05-16 06:50:00",
  "startTimeMillis": 1715787600000,
  "endTimeMillis": 1715813400000,
  "duration": 25800000,
  "score": 74,
  "sleepAllInfo": {
   "score": 74,
   "startTime": "2024-05-15 23:40:00",
   "endTime": "2024-05-16 06:50:00",
   "sleepEfficiency": 86,
   "sleepList": [
    {
     "value": 5,
     "timeStamp": 1715787600,
     "minutes": 15
    },
    {
     "value": 2,
     "timeStamp": 1715788500,
     "minutes": 40
    },
    {
     "value": 1,
     "timeStamp": 1715790900,
     "minutes": 55
    },
    {
     "value": 2,
     "timeStamp": 1715794200,
     "minutes": 35
    },
    {
     "value": 5,
     "timeStamp": 1715796300,
     "minutes": 5
    },
    {
     "value": 2,
     "timeStamp": 1715796600,
     "minutes": 45
    },
    {
     "value": 1,
     "timeStamp": 1715799300,
     "minutes": 40
    },
    {
     "value": 2,
     "timeStamp": 1715801700,
     "minutes": 50
    },
    {
     "value": 5,
     "timeStamp": 1715804700,
     "minutes": 6
    },
    {
     "value": 2,
     "timeStamp": 1715805060,
     "minutes": 60
    },
    {
     "value": 1,
     "timeStamp": 1715808660,
     "minutes": 25
    },
    {
     "value": 2,
     "timeStamp": 1715810160,
     "minutes": 54
    }
   ],
   "noiseList": [],
   "startTimeMillis": 1715787600000,
   "endTimeMillis": 1715813400000,
   "gotoSleepTime": 1715788500000,
   "moveSoundNum": 0,
   "sleepAge": 0,
   "grindTeethAudioList": [],
   "apneaAudioList": [
    {
     "timeMillis": 1715796840000,
     "time": "2024-05-16 02:14:00",
     "timeLength": 12000,
     "audioPath": "",
     "length": 0,
     "type": 5,
     "decibel": 50,
     "wavePath": ""
    }
   ],
   "snoreAudioList": [
    {
     "timeMillis": 1715791380000,
     "time": "2024-05-16 00:43:00",
     "timeLength": 21000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 50,
     "wavePath": ""
    },
    {
     "timeMillis": 1715793480000,
     "time": "2024-05-16 01:18:00",
     "timeLength": 28000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 61,
     "wavePath": ""
    },
    {
     "timeMillis": 1715795580000,
     "time": "2024-05-16 01:53:00",
     "timeLength": 35000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 72,
     "wavePath": ""
    },
    {
     "timeMillis": 1715797680000,
     "time": "2024-05-16 02:28:00",
     "timeLength": 42000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 53,
     "wavePath": ""
    }
   ],
   "coughAudioList": [],
   "dreamAudioList": [],
   "environmentAudioList": [],
   "environmentSounds": [
    {
     "totalDecibel": 1710.0,
     "dataCount": 60,
     "maxDecibel": 40.5,
     "minDecibel": 20.5,
     "hourKey": "2024-05-15 23"
    },
    {
     "totalDecibel": 2046.0,
     "dataCount": 60,
     "maxDecibel": 46.1,
     "minDecibel": 26.1,
     "hourKey": "2024-05-16 00"
    },
    {
     "totalDecibel": 1740.0,
     "dataCount": 60,
     "maxDecibel": 41.0,
     "minDecibel": 21.0,
     "hourKey": "2024-05-16 01"
    },
    {
     "totalDecibel": 1758.0,
     "dataCount": 60,
     "maxDecibel": 41.3,
     "minDecibel": 21.3,
     "hourKey": "2024-05-16 02"
    },
    {
     "totalDecibel": 2034.0,
     "dataCount": 60,
     "maxDecibel": 45.9,
     "minDecibel": 25.9,
     "hourKey": "2024-05-16 03"
    },
    {
     "totalDecibel": 2376.0,
     "dataCount": 60,
     "maxDecibel": 51.6,
     "minDecibel": 31.6,
     "hourKey": "2024-05-16 04"
    },
    {
     "totalDecibel": 1782.0,
     "dataCount": 60,
     "maxDecibel": 41.7,
     "minDecibel": 21.7,
     "hourKey": "2024-05-16 05"
    },
    {
     "totalDecibel": 1866.0,
     "dataCount": 60,
     "maxDecibel": 43.1,
     "minDecibel": 23.1,
     "hourKey": "2024-05-16 06"
    }
   ]
  }
 },
 {
  "key": "sleep_data_2024-05-14 23:05",
  "date": "2024-05-14",
  "startTime": "2024-05-14 23:05:00",
  "endTime": "2024-05-15 06:40:00",
  "startTimeMillis": 1715699100000,
  "endTimeMillis": 1715726400000,
  "duration": 27300000,
  "score": 78,
  "sleepAllInfo": {
   "score": 78,
   "startTime": "2024-05-14 23:05:00",
   "endTime": "2024-05-15 06:40:00",
   "sleepEfficiency": 88,
   "sleepList": [
    {
     "value": 5,
     "timeStamp": 1715699100,
     "minutes": 15
    },
    {
     "value": 2,
     "timeStamp": 1715700000,
     "minutes": 40
    },
    {
     "value": 1,
     "timeStamp": 1715702400,
     "minutes": 55
    },
    {
     "value": 2,
     "timeStamp": 1715705700,
     "minutes": 35
    },
    {
     "value": 5,
     "timeStamp": 1715707800,
     "minutes": 5
    },
    {
     "value": 2,
     "timeStamp": 1715708100,
     "minutes": 45
    },
    {
     "value": 1,
     "timeStamp": 1715710800,
     "minutes": 40
    },
    {
     "value": 2,
     "timeStamp": 1715713200,
     "minutes": 50
    },
    {
     "value": 5,
     "timeStamp": 1715716200,
     "minutes": 6
    },
    {
     "value": 2,
     "timeStamp": 1715716560,
     "minutes": 60
    },
    {
     "value": 1,
     "timeStamp": 1715720160,
     "minutes": 25
    },
    {
     "value": 2,
     "timeStamp": 1715721660,
     "minutes": 79
    }
   ],
   "noiseList": [],
   "startTimeMillis": 1715699100000,
   "endTimeMillis": 1715726400000,
   "gotoSleepTime": 1715700000000,
   "moveSoundNum": 0,
   "sleepAge": 0,
   "grindTeethAudioList": [],
   "apneaAudioList": [],
   "snoreAudioList": [
    {
     "timeMillis": 1715702700000,
     "time": "2024-05-15 00:05:00",
     "timeLength": 20000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 45,
     "wavePath": ""
    },
    {
     "timeMillis": 1715704800000,
     "time": "2024-05-15 00:40:00",
     "timeLength": 27000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 56,
     "wavePath": ""
    },
    {
     "timeMillis": 1715706900000,
     "time": "2024-05-15 01:15:00",
     "timeLength": 34000,
     "audioPath": "",
     "length": 0,
     "type": 2,
     "decibel": 67,
     "wavePath": ""
    }
   ],
   "coughAudioList": [],
   "dreamAudioList": [],
   "environmentAudioList": [],
   "environmentSounds": [
    {
     "totalDecibel": 1950.0,
     "dataCount": 60,
     "maxDecibel": 44.5,
     "minDecibel": 24.5,
     "hourKey": "2024-05-14 23"
    },
    {
     "totalDecibel": 1806.0,
     "dataCount": 60,
     "maxDecibel": 42.1,
     "minDecibel": 22.1,
     "hourKey": "2024-05-15 00"
    },
    {
     "totalDecibel": 2226.0,
     "dataCount": 60,
     "maxDecibel": 49.1,
     "minDecibel": 29.1,
     "hourKey": "2024-05-15 01"
    },
    {
     "totalDecibel": 1740.0,
     "dataCount": 60,
     "maxDecibel": 41.0,
     "minDecibel": 21.0,
     "hourKey": "2024-05-15 02"
    },
    {
     "totalDecibel": 2130.0,
     "dataCount": 60,
     "maxDecibel": 47.5,
     "minDecibel": 27.5,
     "hourKey": "2024-05-15 03"
    },
    {
     "totalDecibel": 1986.0,
     "dataCount": 60,
     "maxDecibel": 45.1,
     "minDecibel": 25.1,
     "hourKey": "2024-05-15 04"
    },
    {
     "totalDecibel": 1728.0,
     "dataCount": 60,
     "maxDecibel": 40.8,
     "minDecibel": 20.8,
     "hourKey": "2024-05-15 05"
    },
    {
     "totalDecibel": 2106.0,
     "dataCount": 60,
     "maxDecibel": 47.1,
     "minDecibel": 27.1,
     "hourKey": "2024-05-15 06"
    }
   ]
  }
 }
]
"""
