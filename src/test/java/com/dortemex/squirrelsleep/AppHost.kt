package com.dortemex.squirrelsleep

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import kotlin.system.exitProcess

/**
 * The start: runs the app under Robolectric from the manifest's launcher and takes commands from
 * standard input, one a line:
 *   tap <id name or text> | type <id name> <text> | back | wait <ms> | texts | shot <name> | quit
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class AppHost {
    @Test
    fun run() {
        val screen = AppScreen().launch()
        println("backend ${System.getProperty("squirrel.baseUrl")}")
        println("started ${screen.activity?.javaClass?.name}")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val command = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            when (command) {
                "" -> continue
                "tap" -> println(if (screen.tap(rest)) "tapped $rest" else "no view: $rest")
                "type" -> println(if (screen.type(rest.substringBefore(' '), rest.substringAfter(' ', ""))) "typed" else "no field: $rest")
                "back" -> screen.back()
                "wait" -> screen.waitFor(rest.toLongOrNull() ?: 1000) { false }
                "texts" -> screen.texts().forEach { println(it) }
                "shot" -> println("saved ${screen.screenshot(rest.ifBlank { "screen" }).absolutePath}")
                "quit" -> break
                else -> println("commands: tap, type, back, wait, texts, shot, quit")
            }
            println("activity: ${screen.activity?.javaClass?.simpleName}${if (screen.activity?.isFinishing == true) " (finishing)" else ""}")
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            exitProcess(if (JUnitCore.runClasses(AppHost::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
