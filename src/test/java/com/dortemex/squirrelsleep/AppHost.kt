/*
 * Interactive host for the app under Robolectric. One JUnit test reads commands from standard
 * input, drives an AppScreen with them and prints what happened, and a main method runs that test
 * outside a test runner. After each command it prints the top activity's class, marked when it is
 * finishing.
 */
package com.dortemex.squirrelsleep

import android.app.Notification
import android.app.NotificationManager
import android.widget.Toast
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import kotlin.system.exitProcess

/**
 * The start: runs the app under Robolectric from the manifest's launcher and takes commands from
 * standard input, one a line:
 *   tap <id name or text> | press <target> <ms> | swipe <target> <dx> <dy> | type <id name> <text>
 *   | allow | deny (the latest permission request) | back | wait <ms> | texts | shot <name> | quit
 * Taps, presses and swipes are touches at the target's centre; texts ends with the latest toast
 * and each notification posted since, once. Alarms are sent when their time comes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppHost {
    @Test
    fun run() {
        val screen = AppScreen().launch()
        // Prints null when the squirrel.baseUrl system property isn't set.
        println("backend ${System.getProperty("squirrel.baseUrl")}")
        println("started ${screen.activity?.javaClass?.name}")
        val input = System.`in`.bufferedReader()
        var toastShown: Toast? = null
        val notified = mutableSetOf<Notification>()
        val notifications = shadowOf(screen.app.getSystemService(NotificationManager::class.java))
        while (true) {
            print("> ")
            System.out.flush()
            // End of input ends the loop as quit does.
            val line = input.readLine()?.trim() ?: break
            val command = line.substringBefore(' ')
            // For "press btn 500" the command is press and rest is "btn 500"; a line with no space
            // has an empty rest.
            val rest = line.substringAfter(' ', "")
            when (command) {
                "" -> continue
                "tap" -> println(if (screen.tap(rest)) "tapped $rest" else "no view: $rest")
                "press", "swipe" -> {
                    val args = rest.split(' ')
                    // The last number (press) or last two (swipe) are taken: "swipe Sleep now 0
                    // -400" gives numbers 0, -400 and target "Sleep now". Non-numbers count as 0.
                    val numbers = args.drop(if (command == "press") args.size - 1 else args.size - 2).map { it.toFloatOrNull() ?: 0f }
                    val target = args.dropLast(numbers.size).joinToString(" ")
                    // A press holds still for its ms; a swipe moves over 300 ms, with dy
                    // defaulting to 0.
                    val done = if (command == "press") screen.touch(target, numbers[0].toLong())
                    else screen.touch(target, 300, numbers[0], numbers.getOrElse(1) { 0f })
                    println(if (done) "${if (command == "press") "pressed" else "swiped"} $target" else "no view: $target")
                }
                "allow", "deny" -> println(screen.answerPermissions(command == "allow")?.let { "${if (command == "allow") "allowed" else "denied"} $it" } ?: "nothing asked")
                "type" -> println(if (screen.type(rest.substringBefore(' '), rest.substringAfter(' ', ""))) "typed" else "no field: $rest")
                "back" -> screen.back()
                "wait" -> screen.waitFor(rest.toLongOrNull() ?: 1000) { false }
                "texts" -> {
                    screen.texts().forEach { println(it) }
                    // Comparing by identity shows each toast once.
                    ShadowToast.getLatestToast()?.takeIf { it !== toastShown }?.let { toastShown = it; println("toast: ${lastToast()}") }
                    // Set.add is false for one already seen, so each notification prints once: its
                    // title, or its text when there is no title.
                    notifications.allNotifications.filter { notified.add(it) }.forEach {
                        println("notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE) ?: it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
                    }
                }
                "shot" -> println("saved ${screen.screenshot(rest.ifBlank { "screen" }).absolutePath}")
                "quit" -> break
                else -> println("commands: tap, press, swipe, allow, deny, type, back, wait, texts, shot, quit")
            }
            println("activity: ${screen.activity?.javaClass?.simpleName}${if (screen.activity?.isFinishing == true) " (finishing)" else ""}")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Exit code 0 when the test passed, else 1 after printing each failure's trace.
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
