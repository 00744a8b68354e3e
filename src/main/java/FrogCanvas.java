/*
 * Runs a frog crossing game on a MIDP canvas, from a language picker and menu through instruction
 * pages and an image-set chooser to road and river stages. run is an endless frame loop: it
 * applies the key that keyPressed stored, advances shared counters, forces a paint, then steps a
 * state machine whose state changes only through setState. Most data is static and shared by run,
 * paint and the command and player callbacks, and paint itself counts down timers that run tests.
 * Road and river objects live in parallel arrays filled round-robin by the spawn methods and moved
 * by moveObjects; the high score sits in a record store.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Listens to its own soft-key commands and player events, so command labels and media events land
 * in the same static fields that run and paint read.
 */
public final class FrogCanvas extends Canvas
    implements CommandListener, Runnable, PlayerListener
{

    /**
     * The back buffer must exist before anything draws into it. The soft-key commands are created
     * only once a language is chosen, which is why the first screen adds none.
     */
    FrogCanvas(MIDlet midlet)
    {
        // Zero lets the first frame skip the wait, since the current time is far more than 100 ms
        // past it.
        lastFrameTime = 0L;
        // Indices 0 to 6 are filled on the language screen. setSoftKeys treats 4 as no command, so
        // slot 4 only holds an empty placeholder.
        commands = new Command[8];
        // The two entries are the command indices now on the left and right soft keys, or -1 for
        // none. Starting at 0 means the first setSoftKeys call removes commands[0] before adding
        // anything.
        activeCommands = (new int[] {
            0, 0
        });
        screenWidth = getWidth();
        screenHeight = getHeight();
        offsetX = 0;
        offsetY = 0;
        // Off-screen image sized to the canvas. Its graphics receive the loading banner in the
        // versions screen and the music error banner, while paint draws onto the Graphics it is
        // given.
        backBuffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = backBuffer.getGraphics();
        initState();
        repaintPending = 0;
        midlet_ = midlet;
        setCommandListener(this);
        initDisplay();
        setState(STATE_LANGUAGE);
        System.gc();
    }

    /**
     * Each frame handles at most one key, advances counters, paints through serviceRepaints and
     * then runs the state's logic. Because the paint comes before the switch, a key handled this
     * frame is already on screen when the state acts on it, and timers that paint decremented are
     * current when tested.
     */
    public final void run()
    {
        while(true)
        {
            repaintPending = 0;
            // pendingKey is written by keyPressed between frames. Clearing it after handling makes
            // each press act once, and a second press before the next frame replaces the first.
            if(pendingKey != 0)
            {
                handleKeyInput();
                pendingKey = 0;
            }
            // animTimers[0] and [1] count frames modulo 255, and some states reset [1] to use it
            // as a stopwatch. [2] advances by whatever step [3] holds, modulo 230, and seeds spawn
            // offsets.
            animTimers[0]++;
            animTimers[1]++;
            animTimers[2] += animTimers[3];
            animTimers[0] %= 255;
            animTimers[1] %= 255;
            animTimers[2] %= 230;
            repaint();
            // Busy-wait so that each frame lasts at least 100 ms
            long now;
            for(now = System.currentTimeMillis(); now - lastFrameTime < 100L; now = System.currentTimeMillis());
            // Measured from the end of the previous wait, so the 100 ms also covers the paint and
            // the state logic. If a frame already took longer, the loop does not wait at all.
            lastFrameTime = now;
            // Forces paint now, before the state logic below reads anything that paint changed.
            serviceRepaints();
            switch(state)
            {
            // Reached once after the language choice. The intro banner has already been painted
            // this frame, then the blocking load runs. With no set loaded yet, currentImageSet is
            // 0 and loadImages loads set 1.
            case STATE_INTRO:
                loadImages(currentImageSet);
                setState(0);
                break;

            // Main menu. cursor 0 starts a game, 1 opens the instructions, 2 opens the version
            // chooser and 3 toggles sound without leaving the menu.
            case 0:
                repaintPending = 0;
                if(stateInit <= 0)
                {
                    System.gc();
                    // The left soft key shows commands[3], the Exit label; the right one is left
                    // empty.
                    setSoftKeys(3, 4);
                    stateInit = 1;
                }
                if(selectPressed > 0)
                {
                    selectPressed = 0;
                    if(cursor == 3)
                    {
                        // Only flips the flag between 1 and -1. playMusic and startMusic read it
                        // the next time they run.
                        if(soundEnabled > 0)
                            soundEnabled = -1;
                        else
                            soundEnabled = 1;
                        break;
                    }
                    if(cursor == 0)
                    {
                        // Both soft keys are removed for the new game. STATE_NEW_GAME moves
                        // straight on to the stage start.
                        setSoftKeys(4, 4);
                        setState(STATE_NEW_GAME);
                    } else
                    if(cursor == 1)
                    {
                        // commands[6] carries the Next label, which commandAction turns into a
                        // select press for the instruction pages.
                        setSoftKeys(6, 4);
                        setState(STATE_OBJECTIVE);
                    } else
                    if(cursor == 2)
                    {
                        // commands[0] is Back, which commandAction maps to a return to the menu.
                        setSoftKeys(0, 4);
                        setState(STATE_VERSIONS);
                        // Must follow setState, which zeroes cursor, so that the list opens on the
                        // loaded set.
                        cursor = currentImageSet;
                    }
                    // Restores the stateInit that setState just cleared. STATE_VERSIONS never sets
                    // it itself, and handleKeyInput ignores its cursor keys while it is zero.
                    stateInit = 1;
                }
                break;

            // stateInit stays 0 on the first frame, so keys are acted on only from the second
            // frame of this screen.
            case STATE_LANGUAGE:
                if(stateInit <= 0)
                {
                    System.gc();
                    stateInit = 1;
                }
                if(selectPressed > 0)
                {
                    selectPressed = 0;
                    // language must be read before setState(STATE_INTRO) zeroes cursor; the
                    // commands below are then built in that language.
                    language = cursor;
                    setState(STATE_INTRO);
                    // commandAction finds a command by comparing its label with these same texts
                    // entries, so within one language the labels at 8 to 12 and 38 must stay
                    // distinct.
                    commands[0] = new Command(texts[language][9], Command.SCREEN, 1);
                    commands[1] = new Command(texts[language][10], Command.SCREEN, 1);
                    commands[2] = new Command(texts[language][8], Command.SCREEN, 1);
                    commands[3] = new Command(texts[language][12], Command.SCREEN, 1);
                    // Placeholder only. setSoftKeys uses index 4 to mean an empty slot and never
                    // adds it.
                    commands[4] = new Command("", Command.SCREEN, 1);
                    commands[5] = new Command(texts[language][11], Command.SCREEN, 1);
                    commands[6] = new Command(texts[language][38], Command.SCREEN, 1);
                    // Reads the stored high score. On a first run a zero-filled record is created;
                    // if the store fails, the passed 0 comes back.
                    highScore = syncHighScore(true, "f", 0);
                }
                break;

            // handleKeyInput sets selectPressed before serviceRepaints, so paint has already shown
            // the loading banner for this frame when the blocking loadImages call starts.
            case STATE_VERSIONS:
                if(selectPressed > 0)
                {
                    if(cursor != currentImageSet)
                    {
                        drawTextBanner(bufferGraphics, texts[language][1], 255, 255, 255);
                        repaint();
                        System.gc();
                        setSoftKeys(4, 4);
                        // Changing the set also changes the in-game track, vehicle directions and
                        // widths, and turtle length, all indexed by currentImageSet - 1.
                        loadImages(cursor);
                        setSoftKeys(0, 4);
                        System.gc();
                    }
                    // Picking the set already loaded just returns to the menu without reloading.
                    setState(0);
                }
                break;

            // The instruction pages advance on any key or the Next command: objective, second
            // objective page, controls, then the menu.
            case STATE_OBJECTIVE:
                if(selectPressed > 0)
                    setState(STATE_OBJECTIVE_2);
                break;

            case STATE_OBJECTIVE_2:
                if(selectPressed > 0)
                    setState(STATE_CONTROLS);
                break;

            // Two spare lives mean three attempts. The life lost with lives at 0 takes it to -1,
            // which STATE_DYING turns into game over.
            case STATE_NEW_GAME:
                lives = 2;
                score = 0;
                stage = 1;
                // Clears the five home flags, counting down with the shared scratch slot.
                for(scratch[0] = 4; scratch[0] >= 0;)
                {
                    homeFilled[scratch[0]] = 0;
                    scratch[0]--;
                }

                homesFilled = 0;
                crashed = 0;
                setState(STATE_STAGE_START);
                break;

            // The first frame builds the stage. Later frames wait for the start banner countdown
            // while the world updates behind it.
            case STATE_STAGE_START:
                if(stateInit <= 0)
                {
                    // Each stage, and each restart after a death, begins on the road half.
                    mode = 0;
                    // The difficulty column cycles every six stages: stage 8 gives (8 - 1) % 6 =
                    // 1, the same column as stage 2.
                    speedLevel = stage - 1;
                    speedLevel %= 6;
                    pauseSelection = 0;
                    crashed = 0;
                    hopCounter = 0;
                    resetObjects();
                    // stopMusic resets currentMusic to -1, so playMusic loads a fresh player here
                    // even when track 5 was the last one.
                    stopMusic();
                    playMusic(5);
                    startMusic();
                    resetFrog();
                    // Time shrinks by 20 per stage down to a floor of 500: stage 1 gets 780 and
                    // stage 15 reaches 500. paint takes 4 per frame, so 780 lasts 195 frames.
                    stageTime = 800 - stage * 20;
                    if(stageTime < 500)
                        stageTime = 500;
                    stageTimers[0] = stageTime;
                    // paint subtracts 4 per frame from 70, so after 18 more frames it is -2 and
                    // play begins.
                    stageTimers[1] = 70;
                    stateInit = 1;
                } else
                if(stageTimers[1] < 0)
                {
                    // The right soft key becomes Pause (commands[2]). Then the in-game track for
                    // the loaded set starts: musicFiles[0] for set 1, [1] for set 2.
                    setSoftKeys(4, 2);
                    setState(STATE_PLAY);
                    stopMusic();
                    playMusic(currentImageSet - 1);
                    startMusic();
                }
                updateWorld();
                break;

            // During play, selectPressed comes from updateFrog when the frog reaches the top of
            // the road. Toggling mode then rebuilds the world as the river half. resetFrog leaves
            // frogX alone outside road mode, so the frog starts the river where it left the road.
            case STATE_PLAY:
                if(stateInit <= 0)
                    stateInit = 1;
                if(selectPressed > 0)
                {
                    mode++;
                    mode %= 2;
                    resetObjects();
                    resetFrog();
                    selectPressed = 0;
                    setSoftKeys(4, 2);
                }
                updateWorld();
                // pauseSelection is set by the Pause command in commandAction.
                if(pauseSelection > 0)
                    setState(STATE_PAUSE);
                // crashed is set by a collision, by standing on nothing on the river, by missing a
                // home column and when time runs out.
                if(frogX < -10 || frogX > 120 || crashed > 0 || stageTimers[0] <= 0)
                    setState(STATE_DYING);
                break;

            // The world is frozen here: run skips updateWorld and paint does not touch
            // stageTimers[0]. The Resume command clears pauseSelection to return to play.
            case STATE_PAUSE:
                if(stateInit <= 0)
                    stateInit = 1;
                if(pauseSelection <= 0)
                    setState(STATE_PLAY);
                break;

            // Each frog that reaches home scores 200, and any score above 10,000,000 becomes
            // 9,999,999. Three frames later the timer refills, and either the stage is clear at
            // five homes or the road half restarts.
            case STATE_HOME:
                if(stateInit <= 0)
                {
                    score += 200;
                    if(score > 10000000)
                        score = 9999999;
                    animTimers[1] = 0;
                    stateInit = 1;
                }
                if(animTimers[1] >= 3)
                {
                    stageTimers[0] = stageTime;
                    hopCounter = 0;
                    homesFilled++;
                    if(homesFilled >= 5)
                        setState(STATE_STAGE_CLEAR);
                    else
                    {
                        mode = 0;
                        resetObjects();
                        resetFrog();
                        setSoftKeys(4, 2);
                        setState(STATE_PLAY);
                    }
                }
                updateWorld();
                break;

            // Repeated every frame. stopMusic does nothing once the player is gone, and
            // setSoftKeys changes nothing once both slots are empty.
            case STATE_DYING:
                stopMusic();
                setSoftKeys(4, 4);
                if(stateInit <= 0)
                {
                    animTimers[1] = 0;
                    stateInit = 1;
                }
                // After ten frames of the dying animation a life is spent and the stage restarts
                // from the road. Homes and score are kept.
                if(animTimers[1] >= 10)
                {
                    lives--;
                    if(lives < 0)
                        setState(STATE_GAME_OVER);
                    else
                        setState(STATE_STAGE_START);
                }
                // Alternates images 8 and 9 every four frames: counts 0 to 3 show 8, and 4 to 7
                // show 9.
                frogFrame = 8 + animTimers[1] / 4 % 2;
                break;

            // Saves the higher of the score and the stored high score once. After that, any key or
            // select returns to the menu.
            case STATE_GAME_OVER:
                if(stateInit <= 0)
                {
                    stopMusic();
                    playMusic(4);
                    startMusic();
                    setSoftKeys(0, 4);
                    if(score > highScore)
                        highScore = score;
                    syncHighScore(false, "f", highScore);
                    stateInit = 1;
                }
                if(selectPressed > 0)
                    setState(0);
                break;

            // The banner lasts while paint takes 210 down by 4 per frame, 53 frames, unless a key
            // ends it sooner. Lives and score carry into the next stage.
            case STATE_STAGE_CLEAR:
                if(stateInit <= 0)
                {
                    stageTimers[1] = 210;
                    stopMusic();
                    setSoftKeys(4, 4);
                    playMusic(3);
                    startMusic();
                    stateInit = 1;
                }
                if(stageTimers[1] < 0 || selectPressed > 0)
                {
                    // Stages run from 1 to 99, then start again at 1.
                    stage %= 99;
                    stage++;
                    for(scratch[0] = 4; scratch[0] >= 0;)
                    {
                        homeFilled[scratch[0]] = 0;
                        scratch[0]--;
                    }

                    homesFilled = 0;
                    setState(STATE_STAGE_START);
                }
                break;

            case STATE_CONTROLS:
                if(selectPressed > 0)
                    setState(0);
                break;
            }
        }
    }

    /**
     * Fills the whole back buffer with black.
     */
    private final void clearScreen(int left, int top, int width, int height, int color, 
            int anchor)
    {
        bufferGraphics.setColor(0, 0, 0);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Identifies the command by its label in the current language. Pause and Resume act only when
     * no delay is running. Each starts a countdown in stageTimers[2] that paint runs down before
     * the soft keys come back, and on Resume the music too.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        String s = command.getLabel();
        if(s.equals(texts[language][38]))
            selectPressed = 1;
        // Back and End both leave for the menu and silence the music.
        if(s.equals(texts[language][9]) || s.equals(texts[language][11]))
        {
            setState(0);
            stopMusic();
        }
        // Resume: 16 at 2 per frame falls below zero after 9 frames, then paint restarts the track
        // and restores the Pause key.
        if(s.equals(texts[language][10]) && fadeActive == 0)
        {
            stopMusic();
            setSoftKeys(4, 4);
            fadeActive = 1;
            stageTimers[2] = 16;
            pauseSelection = 0;
        }
        // Pause: 12 at 2 per frame falls below zero after 7 frames, then paint offers End and
        // Resume.
        if(s.equals(texts[language][8]) && fadeActive == 0)
        {
            stopMusic();
            setSoftKeys(4, 4);
            fadeActive = 1;
            stageTimers[2] = 12;
            pauseSelection = 1;
        }
        if(s.equals(texts[language][12]))
            try
            {
                // Exceptions from notifyDestroyed are ignored.
                midlet_.notifyDestroyed();
            }
            catch(Exception exception) { }
    }

    /**
     * Called on the UI thread. It only records the key and its game action for run to handle on
     * its next frame.
     */
    protected final void keyPressed(int keyCode)
    {
        pendingKey = keyCode;
        gameAction = getGameAction(pendingKey);
    }

    /**
     * During play, a direction key starts a hop only when none is in progress. Other screens need
     * stateInit set, so a key in a screen's first frame is dropped. The 4 to 7 range test makes
     * any key select on the game-over screen. The instruction pages are checked outside that test
     * because they never set stateInit.
     */
    protected final void handleKeyInput()
    {
        if(state == STATE_PLAY)
        {
            // hopDirection values index dx and dy in updateFrog: 0 up, 1 down, 2 left, 3 right.
            if(hopDirection < 0)
                if(gameAction == UP || pendingKey == KEY_NUM2)
                {
                    hopDirection = 0;
                    if(frogY == 21)
                        bonusFlag = 1;
                } else
                if(gameAction == DOWN || pendingKey == KEY_NUM8)
                    hopDirection = 1;
                else
                if(gameAction == LEFT || pendingKey == KEY_NUM4)
                    hopDirection = 2;
                else
                if(gameAction == RIGHT || pendingKey == KEY_NUM6)
                    hopDirection = 3;
        } else
        if(stateInit > 0)
        {
            if(state == STATE_LANGUAGE)
            {
                if(gameAction == UP || pendingKey == KEY_NUM2)
                {
                    // Wraps both ways: up from the first language goes to the last.
                    if(--cursor < 0)
                        cursor = languageNames.length - 1;
                } else
                if(gameAction == DOWN || pendingKey == KEY_NUM8)
                {
                    if(++cursor >= languageNames.length)
                        cursor = 0;
                } else
                if(gameAction == FIRE || pendingKey == KEY_NUM5)
                    selectPressed = 1;
            }
            if(state == STATE_VERSIONS)
            {
                if(gameAction == UP || pendingKey == KEY_NUM2)
                {
                    // Only sets 1 and 2 are offered, and the cursor wraps between them.
                    if(--cursor < 1)
                        cursor = 2;
                } else
                if(gameAction == DOWN || pendingKey == KEY_NUM8)
                {
                    if(++cursor >= 3)
                        cursor = 1;
                } else
                if(gameAction == FIRE || pendingKey == KEY_NUM5)
                    selectPressed = 1;
            } else
            if(state == 0)
            {
                if(gameAction == UP || pendingKey == KEY_NUM2)
                {
                    if(--cursor < 0)
                        cursor = 3;
                } else
                if(gameAction == DOWN || pendingKey == KEY_NUM8)
                {
                    cursor++;
                    cursor %= 4;
                } else
                if(gameAction == FIRE || pendingKey == KEY_NUM5)
                    selectPressed = 1;
            } else
            if(state == STATE_STAGE_CLEAR)
                selectPressed = 1;
            else
            if(STATE_NEW_GAME <= state && state <= STATE_DYING)
                selectPressed = 1;
        }
        if(state == STATE_CONTROLS || state == STATE_OBJECTIVE || state == STATE_OBJECTIVE_2)
            selectPressed = 1;
    }

    /**
     * Layout uses a 120 by 120 grid scaled to the screen: x 60 on a 176-pixel-wide screen is 60 *
     * 176 / 120 = 88. Every call to paint, not every pass of run, decrements the stage, banner and
     * fade timers in the states that use them.
     */
    public final void paint(Graphics g)
    {
        System.gc();
        switch(state)
        {
        case STATE_LANGUAGE:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            for(scratch[0] = 0; scratch[0] < languageNames.length; scratch[0]++)
            {
                if(scratch[0] == cursor)
                {
                    g.setColor(0, 0, 255);
                    g.drawRect(offsetX + 20 * screenWidth / 120, offsetY + 29 * screenHeight / 120 + cursor * (font.getHeight() + 1), 80 * screenWidth / 120, font.getHeight() + 1);
                }
                g.setColor(255, 255, 255);
                drawCentered(g, languageNames[scratch[0]], 30 * screenHeight / 120 + (font.getHeight() + 1) * scratch[0]);
            }

            break;

        case STATE_INTRO:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            drawTextBanner(g, texts[language][2], 255, 255, 255);
            break;

        case 0:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(images[34], offsetX + 60 * screenWidth / 120 - images[34].getWidth() / 2, offsetY + 5 * screenHeight / 120, Graphics.LEFT | Graphics.TOP);
            for(scratch[0] = 0; scratch[0] < 4; scratch[0]++)
            {
                if(scratch[0] == cursor)
                {
                    g.setColor(0, 0, 255);
                    g.drawRect(offsetX + 20 * screenWidth / 120, offsetY + 34 * screenHeight / 120 + cursor * (font.getHeight() + 1), 80 * screenWidth / 120, font.getHeight() + 1);
                }
                g.setColor(255, 65, 0);
                // The sound entry appends the current on or off word, texts entry 13 or 14.
                if(scratch[0] != 3)
                    drawCentered(g, menuTexts[language][scratch[0]], 35 * screenHeight / 120 + (font.getHeight() + 1) * scratch[0]);
                else
                if(soundEnabled > 0)
                    drawCentered(g, menuTexts[language][scratch[0]] + " : " + texts[language][13], 35 * screenHeight / 120 + (font.getHeight() + 1) * 3);
                else
                    drawCentered(g, menuTexts[language][scratch[0]] + " : " + texts[language][14], 35 * screenHeight / 120 + (font.getHeight() + 1) * 3);
            }

            g.setColor(255, 255, 255);
            drawCentered(g, texts[language][0] + " : " + highScore, 28 * screenHeight / 120 + (font.getHeight() + 1) * 3 + 25 * screenHeight / 120);
            break;

        case STATE_VERSIONS:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            // While selectPressed is set, the loading banner replaces the list until run finishes
            // loading and returns to the menu.
            if(selectPressed <= 0)
            {
                // Index 0 of imageSetNames is null and never shown because the loop starts at 1.
                for(scratch[0] = 1; scratch[0] < 3; scratch[0]++)
                {
                    if(scratch[0] == cursor)
                    {
                        g.setColor(0, 0, 255);
                        g.fillRect(offsetX + 28 * screenWidth / 120, offsetY + 35 * screenHeight / 120 + cursor * (font.getHeight() + 1), 64 * screenWidth / 120, font.getHeight() + 1);
                    }
                    g.setColor(255, 255, 255);
                    // The loaded set is labelled with the current-set text instead of its name.
                    if(scratch[0] == currentImageSet)
                        drawCentered(g, texts[language][7], 36 * screenHeight / 120 + (font.getHeight() + 1) * scratch[0]);
                    else
                        drawCentered(g, imageSetNames[language][scratch[0]], 36 * screenHeight / 120 + (font.getHeight() + 1) * scratch[0]);
                }

            } else
            {
                drawTextBanner(g, texts[language][1], 255, 255, 0);
            }
            break;

        case STATE_NEW_GAME:
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            break;

        case STATE_GAME_OVER:
            drawTextBanner(g, texts[language][3], 255, 0, 0);
            break;

        case STATE_STAGE_START:
            stageTimers[1] -= 4;
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Until the setup frame has run, the objects still hold the previous layout, so the
            // playfield is drawn only afterwards.
            if(stateInit > 0)
            {
                drawPlayfield(g);
            }
            drawTextBanner(g, texts[language][4] + " " + stage + " " + texts[language][5], 255, 255, 255);
            // Four black bands cover the margins left by offsetX and offsetY. With both at 0 they
            // have no area.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, offsetY);
            g.fillRect(0, 0, offsetX, screenHeight);
            g.fillRect(screenWidth - offsetX, 0, offsetX, screenHeight);
            g.fillRect(0, screenHeight - offsetY, screenWidth, offsetY);
            break;

        case STATE_PLAY:
            if(fadeActive == 1)
            {
                stageTimers[2] -= 2;
                if(stageTimers[2] < 0)
                {
                    stopMusic();
                    playMusic(currentImageSet - 1);
                    startMusic();
                    fadeActive = 0;
                    setSoftKeys(4, 2);
                }
            }
            // The stage clock runs only while this screen is painted.
            stageTimers[0] -= 4;
            drawPlayfield(g);
            // A road-to-river switch flagged by updateFrog shows the loading banner for one frame
            // before STATE_PLAY rebuilds the world.
            if(selectPressed > 0)
                drawTextBanner(g, texts[language][1], 255, 255, 255);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, offsetY);
            g.fillRect(0, 0, offsetX, screenHeight);
            g.fillRect(screenWidth - offsetX, 0, offsetX, screenHeight);
            g.fillRect(0, screenHeight - offsetY, screenWidth, offsetY);
            break;

        case STATE_HOME:
        case STATE_DYING:
            drawPlayfield(g);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, offsetY);
            g.fillRect(0, 0, offsetX, screenHeight);
            g.fillRect(screenWidth - offsetX, 0, offsetX, screenHeight);
            g.fillRect(0, screenHeight - offsetY, screenWidth, offsetY);
            break;

        case STATE_STAGE_CLEAR:
            stageTimers[1] -= 4;
            drawTextBanner(g, texts[language][6], 255, 255, 255);
            break;

        case STATE_PAUSE:
            if(fadeActive == 1)
            {
                stageTimers[2] -= 2;
                if(stageTimers[2] < 0)
                {
                    fadeActive = 0;
                    setSoftKeys(5, 1);
                }
            }
            drawPlayfield(g);
            drawTextBanner(g, texts[language][8], 255, 255, 255);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, offsetY);
            g.fillRect(0, 0, offsetX, screenHeight);
            g.fillRect(screenWidth - offsetX, 0, offsetX, screenHeight);
            g.fillRect(0, screenHeight - offsetY, screenWidth, offsetY);
            break;

        case STATE_OBJECTIVE:
            g.setColor(0, 0, 0);
            g.fillRect(offsetX, offsetY, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            int lineHeight = g.getFont().getHeight();
            int objectiveY = 10;
            drawCentered(g, texts[language][26], objectiveY);
            objectiveY += 10;
            for(int line = 1; line < 6; line++)
                drawCentered(g, texts[language][26 + line], objectiveY + lineHeight * line);

            break;

        case STATE_OBJECTIVE_2:
            g.setColor(0, 0, 0);
            g.fillRect(offsetX, offsetY, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            lineHeight = g.getFont().getHeight();
            int pageY = 10;
            drawCentered(g, texts[language][26], pageY);
            pageY += 10;
            for(int line = 1; line < 5; line++)
                drawCentered(g, texts[language][31 + line], pageY + lineHeight * line);

            break;

        case STATE_CONTROLS:
            g.setColor(0, 0, 0);
            g.fillRect(offsetX, offsetY, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            int fontHeight = g.getFont().getHeight();
            int controlsY = 10;
            drawCentered(g, texts[language][19], controlsY);
            controlsY += 10;
            for(int line = 1; line < 7; line++)
                drawCentered(g, texts[language][19 + line], controlsY + fontHeight * line);

            break;
        }
    }

    /**
     * Reads a resource named /image.N. It holds an unsigned byte count, then for each image a
     * big-endian 16-bit length and that many bytes, which Image.createImage decodes into
     * images[index]. An entry that fails to decode keeps the image already in its slot. A read
     * failure ends the loop with the slots filled so far.
     */
    public final void loadImages(int imageSet)
    {
        System.gc();
        // Asking again for the loaded set does nothing. 0 means no set is loaded yet and falls
        // back to set 1.
        if(imageSet != 0 && currentImageSet == imageSet)
            return;
        if(imageSet == 0)
            imageSet = 1;
        InputStream inputstream = null;
        try
        {
            inputstream = getClass().getResourceAsStream("/image." + imageSet);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            int count = datainputstream.readUnsignedByte();
            for(int index = 0; index < count; index++)
            {
                short length = datainputstream.readShort();
                byte data[] = new byte[length];
                for(int pos = 0; pos < length; pos++)
                    data[pos] = (byte)datainputstream.read();

                try
                {
                    images[index] = Image.createImage(data, 0, length);
                }
                catch(Exception exception) { }
            }

        }
        catch(Exception exception1) { }
        try
        {
            inputstream.close();
        }
        catch(Exception exception2) { }
        // Recorded even if reading stopped early, so a later call for this set returns at the
        // first check.
        currentImageSet = imageSet;
        System.gc();
    }

    /**
     * Every screen change goes through here. Clearing stateInit makes the new state's first frame
     * run its setup, and clearing selectPressed keeps a press from carrying over. cursor restarts
     * at 0, so callers set it afterwards.
     */
    public final void setState(int newState)
    {
        stateInit = 0;
        selectPressed = 0;
        cursor = 0;
        state = newState;
    }

    /**
     * Draws background, objects, lives, frog and status bar in that order, so the frog covers
     * objects. Mode 1 shows filled homes at x 6 + 24 * i, the column updateFrog snaps a homed frog
     * to.
     */
    public final void drawPlayfield(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0, 0, 128);
        if(mode != 0)
        {
            g.fillRect(0 + offsetX, 0 + offsetY, screenWidth, 84 * screenHeight / 120);
            g.drawImage(images[32], 0 + offsetX, 0 + offsetY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(images[31], 0 + offsetX, 82 * screenHeight / 120 + offsetY, Graphics.LEFT | Graphics.TOP);
            for(scratch[0] = 4; scratch[0] >= 0;)
            {
                if(homeFilled[scratch[0]] > 0)
                    g.drawImage(images[10], 6 * screenWidth / 120 + scratch[0] * (24 * screenWidth / 120) + offsetX, 9 * screenHeight / 120 + offsetY, Graphics.LEFT | Graphics.TOP);
                scratch[0]--;
            }

        } else
        {
            g.fillRect(0 + offsetX, 0 + offsetY, screenWidth, 12 * screenHeight / 120);
            g.drawImage(images[31], 0 + offsetX, 10 * screenHeight / 120 + offsetY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(images[31], 0 + offsetX, 82 * screenHeight / 120 + offsetY, Graphics.LEFT | Graphics.TOP);
        }
        for(scratch[0] = 53; scratch[0] >= 0;)
        {
            if(objectRows[scratch[0]] > 0)
            {
                // Row to screen y is 97 - 12 * row: river row 2 sits at 73, and road row 2, lifted
                // by 2, at 71. The 12-unit spacing matches one frog hop.
                scratch[1] = 97 - objectRows[scratch[0]] * 12;
                if(mode == 0)
                    scratch[1] -= 2;
                if(objectTypes[scratch[0]] == 36)
                    scratch[1] += 3;
                // Only types up to 36 are drawn, and only between x -70 and 125. The image index
                // is the type plus the current frame.
                if(objectTypes[scratch[0]] <= 36 && -70 < objectX[scratch[0]] && objectX[scratch[0]] < 125)
                    g.drawImage(images[objectTypes[scratch[0]] + objectFrames[scratch[0]]], objectX[scratch[0]] * screenWidth / 120 + offsetX, scratch[1] * screenHeight / 120 + offsetY, Graphics.LEFT | Graphics.TOP);
            }
            scratch[0]--;
        }

        // One icon per spare life, going left from x 110 in steps of 8.
        for(scratch[0] = 0; scratch[0] < lives; scratch[0]++)
            g.drawImage(images[33], 110 * screenWidth / 120 - scratch[0] * (8 * screenWidth / 120) + offsetX, 100 * screenHeight / 120 + offsetY, Graphics.LEFT | Graphics.TOP);

        g.drawImage(images[frogFrame], frogX * screenWidth / 120 + offsetX, frogY * screenHeight / 120 + offsetY, Graphics.LEFT | Graphics.TOP);
        g.setColor(0, 255, 0);
        // The timer bar is stageTimers[0] / 10 units long, 78 at stage 1's 780, and turns red
        // below 150.
        if(stageTimers[0] < 150)
            g.setColor(255, 0, 0);
        g.fillRect(36 * screenWidth / 120 + offsetX, 95 * screenHeight / 120 + offsetY, stageTimers[0] / 10 * screenWidth / 120, 4 * screenWidth / 120);
        g.setColor(255, 255, 255);
        g.drawString(texts[language][17] + " :", 0 * screenWidth / 120 + offsetX, 92 * screenHeight / 120 + offsetY, 0);
        g.drawString(texts[language][15] + " : " + score, 0 * screenWidth / 120 + offsetX, 106 * screenHeight / 120 + offsetY, 0);
        g.drawString(texts[language][16] + " : " + stage, 70 * screenWidth / 120 + offsetX, 106 * screenHeight / 120 + offsetY, 0);
        g.setColor(0, 0, 0);
    }

    /**
     * Puts the frog on row 1 at y 81 with no hop running, and clears the scored-row mark so each
     * half of a crossing scores again. frogX is reset only in road mode.
     */
    public final void resetFrog()
    {
        if(mode == 0)
            frogX = 54;
        frogY = 81;
        hopDirection = -1;
        hopSteps = 0;
        frogFrame = 0;
        riderDelta = 0;
        row = 1;
        maxRow = 1;
        bonusFlag = 0;
    }

    /**
     * A hop spans three calls. The first two move the frog 7 then 5 units, 12 in all; the third
     * lands it, restores the standing frame and scores. frogLane points at the destination row
     * from the first move, while row changes on the second, so moveObjects tests collisions
     * against both.
     */
    public final void updateFrog()
    {
        int dx[] = {
            0, 0, -1, 1
        };
        int dy[] = {
            -1, 1, 0, 0
        };
        frogLane = row;
        if(stageTimers[0] <= 0)
        {
            crashed = 1;
        } else
        {
            if(hopDirection >= 0)
                if(++hopSteps <= 2)
                {
                    // A down hop from the bottom row is cancelled before it moves.
                    if(hopDirection == 1 && frogY >= 81)
                    {
                        frogY = 81;
                        hopDirection = -1;
                        hopSteps = 0;
                        return;
                    }
                    // A river hop up from y 21 must line up with a home: frogX % 24 must lie in
                    // 5..9. frogX 54 gives 6, which is home 54 / 24 = 2; frogX 40 gives 16 and
                    // crashes. A home already filled blocks the hop instead.
                    if(mode == 1 && frogY <= 21 && hopDirection == 0)
                        if(4 < frogX % 24 && frogX % 24 < 10)
                        {
                            if(homeFilled[frogX / 24] > 0)
                            {
                                // The blocked frog still drifts by the ride speed from the
                                // previous moveObjects pass.
                                frogX += riderDelta;
                                hopDirection = -1;
                                hopSteps = 0;
                                return;
                            }
                        } else
                        {
                            crashed = 1;
                        }
                    hopStep = 7;
                    // Hop images are the direction frames shifted by 4, and landing subtracts the
                    // 4 again.
                    frogFrame = hopDirection + 4;
                    frogLane -= dy[hopDirection];
                    if(hopSteps == 2)
                    {
                        hopStep = 5;
                        row -= dy[hopDirection];
                    }
                    frogX += dx[hopDirection] * hopStep;
                    frogY += dy[hopDirection] * hopStep;
                } else
                {
                    frogFrame -= 4;
                    if(hopDirection == 0)
                    {
                        // Ten points per row, but only for a row reached for the first time since
                        // resetFrog, so going back and forward again scores nothing. A full half
                        // is six rows, 60 points.
                        if(row > maxRow)
                        {
                            maxRow++;
                            score += 10;
                            if(score > 10000000)
                                score = 9999999;
                        }
                        if(mode == 0)
                        {
                            // The top of the road is reached at y 9. selectPressed tells
                            // STATE_PLAY to switch to the river half.
                            if(frogY <= 10)
                                selectPressed = 1;
                        } else
                        if(frogY < 13)
                        {
                            // Snaps x to the home's column, 24 * i + 6: frogX 53 becomes 53 + 6 -
                            // 5 = 54.
                            homeFilled[frogX / 24] = 1;
                            frogY = 9;
                            frogFrame = 10;
                            frogX = frogX + 6 - frogX % 24;
                            setState(STATE_HOME);
                        }
                    }
                    hopStep = 0;
                    hopSteps = 0;
                    hopDirection = -1;
                }
            // Clamped to 0..110 after the hop. The ride speed from moveObjects is added
            // afterwards.
            if(frogX > 110)
                frogX = 110;
            if(frogX <= 0)
                frogX = 0;
        }
    }

    /**
     * Frees every slot and pre-fills each lane by calling its spawn method at positions one step
     * of lane speed apart. The countdowns then advance exactly as if the lane had been running, so
     * the gaps match later traffic.
     */
    public final void resetObjects()
    {
        nextObjectSlot = 0;
        spawnFlags[0] = 0;
        spawnFlags[1] = 0;
        spawnFlags[2] = 0;
        for(int slot = 53; slot >= 0; slot--)
        {
            objectRows[slot] = -1;
            objectTypes[slot] = 0;
            objectAnimated[slot] = 0;
        }

        for(int lane = 6; lane > 0; lane--)
            spawnCountdowns[lane] = 0;

        if(mode == 1)
        {
            for(int lane = 6; lane > 1; lane--)
                if(lane == 2 || lane == 5)
                {
                    // (animTimers[2] + 3 * lane) % 3 reduces to animTimers[2] % 3, the pattern
                    // position both turtle lanes start at.
                    spawnIndex[lane] = (animTimers[2] + lane * 3) % 3;
                    // Turtles move left, so later calls are placed further right.
                    for(int pos = -15; pos <= 125; pos += riverSpeeds[lane - 2][speedLevel])
                        spawnTurtle(lane, pos);

                } else
                {
                    spawnCountdowns[lane] = (animTimers[2] + lane * 5) % 6;
                    // Logs move right, so later calls are placed further left.
                    for(int pos = 125; pos >= -55; pos -= riverSpeeds[lane - 2][speedLevel])
                        spawnLog(lane, pos);

                }

        } else
        {
            for(int lane = 2; lane < 7; lane++)
            {
                spawnCountdowns[lane] = (animTimers[0] + lane * 6) % 10;
                // x = 50 + direction * pos mirrors the fill to suit each lane's direction.
                for(int pos = 75; pos >= -75; pos -= speeds[lane - 2][speedLevel])
                    spawnVehicle(lane, 50 + directions[currentImageSet - 1][lane - 2] * pos);

            }

        }
    }

    /**
     * Offers each lane a spawn at its entry edge every frame, and the spawn methods decide by
     * countdown. The frog moves before the objects, so collisions and riding use this frame's frog
     * position.
     */
    public final void updateWorld()
    {
        if(mode == 1)
        {
            spawnTurtle(2, 125);
            spawnTurtle(5, 125);
            spawnLog(3, -55);
            spawnLog(4, -55);
            spawnLog(6, -55);
        } else
        {
            spawnVehicle(2, 125);
            spawnVehicle(4, 125);
            spawnVehicle(3, -25);
            // A wide object pair over lanes 5 and 6 can replace their normal traffic. It is armed
            // when none is out, lane 6's countdown is exactly 0 and animTimers[0] % 10 is below 8.
            // Setting animTimers[1] to -10 delays the spawn about 11 frames.
            if(currentImageSet == 3)
            {
                if(spawnFlags[1] > 0 && animTimers[1] > 0)
                {
                    spawnObject(5, 125);
                    spawnObject(6, 125);
                }
                if(spawnFlags[0] <= 0 && spawnFlags[1] <= 0 && spawnCountdowns[6] == 0 && animTimers[0] % 10 < 8)
                {
                    spawnFlags[1] = 1;
                    spawnFlags[2] = 1;
                    animTimers[1] = -10;
                }
            }
            // While spawnFlags[2] is set, lanes 5 and 6 spawn nothing and their countdowns stay
            // put.
            if(spawnFlags[2] <= 0)
            {
                if(currentImageSet < 3)
                    spawnVehicle(5, -25);
                else
                    spawnVehicle(5, 125);
                spawnVehicle(6, 125);
            }
        }
        updateFrog();
        moveObjects();
    }

    /**
     * For each live slot, picks its frame, moves it, frees it once off screen, then tests it
     * against the frog's row and destination lane. riderDelta is cleared first and keeps the speed
     * of the last matching object, which is the lowest-numbered slot because the loop counts down.
     */
    public final void moveObjects()
    {
        riderDelta = 0;
        for(int i = 53; i >= 0; i--)
            if(objectRows[i] >= 0)
            {
                objectFrames[i] = 0;
                // Type 19 turtles dive on a 21-frame cycle of 7-frame phases: visible, alternate
                // frame, then submerged with no ride length and image offset 16.
                if(objectTypes[i] == 19)
                {
                    objectLengths[i] = turtleLengths[currentImageSet - 1];
                    if(animTimers[0] / 7 % 3 == 1)
                        objectFrames[i] = 1;
                    if(animTimers[0] / 7 % 3 == 2)
                    {
                        objectLengths[i] = 0;
                        objectFrames[i] = 16;
                    }
                } else
                if(objectTypes[i] == 29)
                {
                    // Type 29 logs alternate every 7 frames between ride length 36 and a shorter
                    // 22.
                    objectLengths[i] = 36;
                    if(animTimers[0] / 7 % 2 == 0)
                    {
                        objectFrames[i] = 1;
                        objectLengths[i] = 22;
                    }
                } else
                if(objectAnimated[i] > 0)
                    objectFrames[i] = animTimers[0] / 5 % 2;
                objectX[i] += objectSpeeds[i];
                // Types 35 and up are the wide objects. Once one passes x 0, lanes 5 and 6 resume
                // with countdowns taken from animTimers[2]; the object is freed below x -100.
                if(objectTypes[i] >= 35)
                {
                    if(spawnFlags[2] > 0 && objectX[i] < 0)
                    {
                        spawnFlags[2] = 0;
                        spawnCountdowns[5] = animTimers[2] % 5;
                        spawnCountdowns[6] = animTimers[2] % 2;
                    }
                    if(objectX[i] < -100)
                    {
                        spawnFlags[0] = 0;
                        objectRows[i] = -1;
                        objectFrames[i] = 0;
                        objectAnimated[i] = 0;
                    }
                } else
                if(objectX[i] < -60 || objectX[i] > 130)
                {
                    objectRows[i] = -1;
                    objectFrames[i] = 0;
                    objectAnimated[i] = 0;
                }
                if(objectRows[i] == row || objectRows[i] == frogLane)
                {
                    // Vehicles and wide objects have a positive hitWidth, and the frog's hit span
                    // is frogX + 3 to frogX + 7. A frog at 50 and an object at 45 that is 13 wide
                    // give 57 > 45 and 53 < 58, a hit. Logs (0) and turtles (-1) never collide.
                    if(hitWidths[i] > 0 && (frogX + 7 > objectX[i] && frogX + 3 < objectX[i] + hitWidths[i] && frogLane + 3 > objectRows[i] && frogLane < objectRows[i] + 3))
                        crashed = 1;
                    // Riding needs the frog on rows 2 to 6, not in a vertical hop, with frogX + 3
                    // to frogX + 6 overlapping the object's length.
                    if(mode == 1 && objectLengths[i] > 0 && 1 < row && row < 7 && (hopDirection < 0 || 2 <= hopDirection) && frogX + 6 > objectX[i] && frogX + 3 < objectX[i] + objectLengths[i])
                        riderDelta = objectSpeeds[i];
                }
            }

        // On river rows 2..6 the frog moves with whatever it stands on. A zero riderDelta means
        // nothing was underfoot, because every ride speed comes from riverSpeeds, which has no zero
        // entry.
        if(mode == 1 && 1 < row && row < 7 && (hopDirection < 0 || 2 <= hopDirection))
        {
            frogX += riderDelta;
            if(riderDelta == 0)
                crashed = 1;
        }
    }

    /**
     * Places one wide object: type 42 - lane (37 for lane 5, 36 for lane 6), hit width 69, moving
     * left at the lane 5 road speed. The flags record that it is out, hold lanes 5 and 6, and
     * disarm the trigger.
     */
    public final void spawnObject(int lane, int x)
    {
        objectX[nextObjectSlot] = x;
        objectTypes[nextObjectSlot] = 42 - lane;
        hitWidths[nextObjectSlot] = 69;
        objectLengths[nextObjectSlot] = 0;
        objectRows[nextObjectSlot] = lane;
        objectSpeeds[nextObjectSlot] = -speeds[3][speedLevel];
        // Slots are reused round-robin, so a new spawn overwrites the next slot whether or not it
        // is still live.
        nextObjectSlot++;
        nextObjectSlot %= MAX_OBJECTS;
        spawnFlags[0] = 1;
        spawnFlags[2] = 1;
        spawnFlags[1] = 0;
    }

    /**
     * Spawns only when the lane countdown is exactly 0, then reloads it to cooldown * 12 / speed
     * calls. Lane 2 at level 0 gives 6 * 12 / 2 = 36 calls at 2 units per frame, so vehicles sit
     * 72 units apart. Every call decrements the countdown, whether it spawns or not.
     */
    public final void spawnVehicle(int lane, int x)
    {
        int vehicleWidths[][] = {
            {
                13, 13, 13, 13, 25
            }, {
                12, 17, 16, 12, 25
            }, {
                12, 17, 16, 12, 25
            }
        };
        if(spawnCountdowns[lane] == 0)
        {
            objectX[nextObjectSlot] = x;
            // Vehicle types 13 to 17, one per lane 2 to 6.
            objectTypes[nextObjectSlot] = lane + 11;
            hitWidths[nextObjectSlot] = vehicleWidths[currentImageSet - 1][lane - 2];
            objectLengths[nextObjectSlot] = 0;
            objectRows[nextObjectSlot] = lane;
            objectSpeeds[nextObjectSlot] = directions[currentImageSet - 1][lane - 2] * speeds[lane - 2][speedLevel];
            spawnCountdowns[lane] = spawnCooldowns[lane - 2][speedLevel] * 12 / speeds[lane - 2][speedLevel];
            nextObjectSlot++;
            nextObjectSlot %= MAX_OBJECTS;
        }
        spawnCountdowns[lane]--;
    }

    /**
     * Walks the lane's pattern one entry per turtle length of travel. A non-negative entry spawns
     * turtle type 18 or 19, -1 leaves a gap and -2 restarts at the beginning within the same call.
     * Lane 2 uses pattern rows 0 to 2 and lane 5 rows 3 to 5, picked by speedLevel % 3.
     */
    public final void spawnTurtle(int lane, int x)
    {
        if(spawnCountdowns[lane] <= 0)
        {
            // Per-lane spawn pattern: 0/1 = turtle type offset, -1 = gap, -2 = restart
            int turtlePatterns[][] = {
                {
                    1, 1, 1, -1, 0, 0, 0, -1, 0, 0, 
                    0, -1, -1, -1, -2
                }, {
                    1, 1, -1, 0, 0, -1, 0, 0, -1, 0, 
                    0, -1, -1, -1, -2
                }, {
                    1, 1, -1, -1, 0, 0, -1, -1, 0, 0, 
                    -1, -1, -1, -1, -2
                }, {
                    1, 1, -1, 0, 0, -1, 0, 0, -1, -1, 
                    -1, -2
                }, {
                    1, 1, -1, -1, 0, 0, -1, -1, 0, 0, 
                    -1, -1, -1, -2
                }, {
                    1, 1, -1, -1, 0, 0, -1, -1, 0, 0, 
                    -1, -1, -1, -1, -2
                }
            };
            if(turtlePatterns[lane - 2 + speedLevel % 3][spawnIndex[lane]] == -2)
                spawnIndex[lane] = 0;
            if(turtlePatterns[lane - 2 + speedLevel % 3][spawnIndex[lane]] >= 0)
            {
                objectX[nextObjectSlot] = x;
                objectTypes[nextObjectSlot] = 18 + turtlePatterns[lane - 2 + speedLevel % 3][spawnIndex[lane]];
                // A hit width of -1 means turtles carry the frog but never collide.
                hitWidths[nextObjectSlot] = -1;
                objectLengths[nextObjectSlot] = turtleLengths[currentImageSet - 1];
                objectAnimated[nextObjectSlot] = 1;
                objectRows[nextObjectSlot] = lane;
                objectSpeeds[nextObjectSlot] = -riverSpeeds[lane - 2][speedLevel];
                nextObjectSlot++;
                nextObjectSlot %= MAX_OBJECTS;
            }
            spawnIndex[lane]++;
            // Consecutive pattern entries sit one turtle length apart: turtle length 14 at speed 2
            // gives 7 calls, 14 units.
            spawnCountdowns[lane] = turtleLengths[currentImageSet - 1] / riverSpeeds[lane - 2][speedLevel];
            // Rounds the quotient to the nearest whole call: length 17 at speed 3 gives 5
            // remainder 2, and 2 * 2 > 3 adds one, for 6 calls.
            if((turtleLengths[currentImageSet - 1] % riverSpeeds[lane - 2][speedLevel]) * 2 > riverSpeeds[lane - 2][speedLevel])
                spawnCountdowns[lane]++;
        }
        spawnCountdowns[lane]--;
    }

    /**
     * Spawns a rightward log in lane 3, 4 or 6 when its countdown runs out, then waits gaps *
     * scale / speed calls. Lane 3 at level 0 waits 5 * 9 / 2 = 22 calls, 44 units, which leaves a
     * 17-unit gap after a 27-long log. Index 2 of each table belongs to lane 5, which carries
     * turtles instead.
     */
    public final void spawnLog(int lane, int x)
    {
        int lengths[] = {
            27, 45, 0, 36
        };
        int gaps[][] = {
            {
                5, 6, 6, 7, 7, 8
            }, {
                8, 10, 11, 10, 11, 11
            }, null, {
                6, 6, 7, 7, 8, 8
            }
        };
        int gapScale[] = {
            9, 10, 0, 10
        };
        int types[] = {
            21, 23, 0, 22
        };
        if(spawnCountdowns[lane] <= 0)
        {
            objectX[nextObjectSlot] = x;
            // From stage 2 on, lane 6 mixes in a type 29 log. spawnIndex drops to speedLevel / 2 -
            // 4 and rises by one per log, so four plain logs follow each one at level 0, and two
            // at level 4 or 5.
            if(stage > 1 && lane == 6 && spawnIndex[lane] > 0)
            {
                objectTypes[nextObjectSlot] = 29;
                objectLengths[nextObjectSlot] = 36;
                objectAnimated[nextObjectSlot] = 1;
                spawnIndex[lane] = speedLevel / 2 - 4;
            } else
            {
                objectTypes[nextObjectSlot] = types[lane - 3];
                objectLengths[nextObjectSlot] = lengths[lane - 3];
            }
            objectRows[nextObjectSlot] = lane;
            // A hit width of 0 means logs never collide.
            hitWidths[nextObjectSlot] = 0;
            objectSpeeds[nextObjectSlot] = riverSpeeds[lane - 2][speedLevel];
            nextObjectSlot++;
            nextObjectSlot %= MAX_OBJECTS;
            spawnCountdowns[lane] = gaps[lane - 3][speedLevel] * gapScale[lane - 3] / riverSpeeds[lane - 2][speedLevel];
            spawnIndex[lane]++;
        }
        spawnCountdowns[lane]--;
    }

    /**
     * Centers on grid x 60. y is in pixels below offsetY.
     */
    public final void drawCentered(Graphics g, String s, int y)
    {
        g.drawString(s, offsetX + 60 * screenWidth / 120 - font.stringWidth(s) / 2, offsetY + y, 0);
    }

    /**
     * Sizes the banner from the character count, 28 + 5 grid units per character wide, centred
     * near x 59: 10 characters give an inner box starting at 20 and 78 wide. A 1-unit rim
     * surrounds it, and the text is centred inside by its pixel width.
     */
    public final void drawTextBanner(Graphics g, String s, int red, int green, int blue)
    {
        int length = s.length();
        g.setColor(0, 255, 0);
        g.fillRect(offsetX + (44 - length * 5 / 2) * screenWidth / 120, offsetY + 49 * screenHeight / 120, (30 + length * 5) * screenWidth / 120, font.getHeight() + 2);
        g.setColor(64, 160, 64);
        g.fillRect(offsetX + (45 - length * 5 / 2) * screenWidth / 120, offsetY + 50 * screenHeight / 120, (28 + length * 5) * screenWidth / 120, font.getHeight());
        g.setColor(red, green, blue);
        g.drawString(s, offsetX + (45 - length * 5 / 2) * screenWidth / 120 + ((28 + length * 5) * screenWidth / 120 - font.stringWidth(s)) / 2, offsetY + 50 * screenHeight / 120, 0);
    }

    /**
     * Each slot is updated only when its wanted command differs. The old command is removed and
     * the slot marked -1, then the new one is added unless it is 4, which means empty.
     */
    public final void setSoftKeys(int left, int right)
    {
        if(activeCommands[0] != left)
        {
            if(activeCommands[0] >= 0)
            {
                removeCommand(commands[activeCommands[0]]);
                activeCommands[0] = -1;
            }
            if(left != 4)
            {
                addCommand(commands[left]);
                activeCommands[0] = left;
            }
        }
        if(activeCommands[1] != right)
        {
            if(activeCommands[1] >= 0)
            {
                removeCommand(commands[activeCommands[1]]);
                activeCommands[1] = -1;
            }
            if(right != 4)
            {
                addCommand(commands[right]);
                activeCommands[1] = right;
            }
        }
    }

    /**
     * Opens store "dr" on each call, creating it when absent. Loading creates a zero-filled
     * 16-byte record 1 on first use. The score is kept in bytes 0 and 1, low byte first, so it
     * reads back in 0..65535. Any failure is swallowed and the passed value is returned.
     */
    public final int syncHighScore(boolean load, String key, int value)
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("dr", true);
            byte data[] = new byte[16];
            if(load)
            {
                if(recordstore.getNumRecords() == 0)
                    recordstore.addRecord(data, 0, data.length);
                else
                    recordstore.getRecord(1, data, 0);
                value = (data[0] & 0xff) + ((data[1] << 8) & 0xff00);
            } else
            {
                data[0] = (byte)(value & 0xff);
                data[1] = (byte)((value >> 8) & 0xff);
                recordstore.setRecord(1, data, 0, data.length);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
        return value;
    }

    /**
     * Writes data as record 1, adding it when the store is empty. Returns true only when both the
     * write and the close succeed.
     */
    private final boolean saveRecord(String name, byte data[], int length)
    {
        int saved = 0;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(name, true);
            if(recordstore.getNumRecords() == 0)
                recordstore.addRecord(data, 0, length);
            else
                recordstore.setRecord(1, data, 0, length);
            saved = 1;
            if(recordstore != null)
                recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            saved = 0;
        }
        return saved == 1;
    }

    /**
     * Reads record 1 into a 2-byte buffer. Any failure, such as no record yet, gives null.
     */
    private final byte[] loadRecord(String name)
    {
        byte data[] = new byte[2];
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore(name, true);
            recordstore.getRecord(1, data, 0);
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            data = null;
        }
        return data;
    }

    public final void playerUpdate(Player player, String event, Object data)
    {
        // STARTED sets musicStarted. An end of media outside the looping case below clears it.
        if(event == STARTED)
            musicStarted = 1;
        else
        if(event == END_OF_MEDIA)
            // Background tracks loop while the game is being played
            if((currentMusic == 0 || currentMusic == 1 || currentMusic == 2) && (state == STATE_PLAY || state == STATE_HOME))
            {
                try
                {
                    player.start();
                }
                catch(MediaException mediaexception) { }
            } else
            {
                musicStarted = 0;
            }
    }

    private final void initState()
    {
    }

    /**
     * Builds and prefetches a MIDI player for musicFiles[track] but does not start it; startMusic
     * does that. Indices 0 to 2 are the in-game tracks per image set, 3 is used at stage clear, 4
     * at game over and 5 at stage start. currentMusic changes only after prefetch succeeds, so a
     * failed load is retried on the next call.
     */
    private final void playMusic(int track)
    {
        if((track != currentMusic) && (soundEnabled > 0))
        {
            stopMusic();
            try
            {
                musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/" + musicFiles[track]), "audio/midi");
                if(musicPlayer != null)
                {
                    try
                    {
                        musicPlayer.prefetch();
                        musicPlayer.addPlayerListener(this);
                        currentMusic = track;
                    }
                    catch(MediaException mediaexception) { }
                }
            }
            catch(IOException ioexception) { }
            catch(MediaException mediaexception1) { }
        }
        System.gc();
    }

    private final void refreshSound()
    {
    }

    private final void startMusic()
    {
        if(soundEnabled > 0)
            try
            {
                if(musicPlayer != null)
                {
                    // Volume is capped at 50 when the control reports more.
                    VolumeControl volumecontrol = (VolumeControl)musicPlayer.getControl("VolumeControl");
                    if(volumecontrol != null && volumecontrol.getLevel() > 50)
                        volumecontrol.setLevel(50);
                    musicPlayer.start();
                }
            }
            catch(MediaException mediaexception)
            {
                // Shows the media error message in a banner on the back buffer.
                drawTextBanner(bufferGraphics, mediaexception.getMessage(), 255, 255, 255);
                repaint();
                serviceRepaints();
            }
        else
            stopMusic();
    }

    /**
     * Detaches, frees and drops the player, and sets currentMusic to -1 so the next playMusic
     * rebuilds it.
     */
    private final void stopMusic()
    {
        if(musicPlayer != null)
        {
            try
            {
                // A track that has played to its end is closed too.
                if(musicPlayer.getState() == Player.STARTED)
                    musicPlayer.stop();
            }
            catch(MediaException mediaexception) { }
            musicPlayer.removePlayerListener(this);
            musicPlayer.deallocate();
            musicPlayer.close();
            musicPlayer = null;
            currentMusic = -1;
            System.gc();
        }
    }

    private final void initDisplay()
    {
    }

    private final void releaseResources()
    {
    }

    private Image backBuffer;
    private Graphics bufferGraphics;
    private long lastFrameTime;
    /**
     * Shared image table filled by loadImages. Frog frame and object type numbers index it
     * directly, and 10 and 31 to 34 are fixed picks.
     */
    private static Image images[] = new Image[38];
    /**
     * Row index into texts, menuTexts and imageSetNames, in languageNames order.
     */
    private static int language = 0;
    private static final String languageNames[] = {
        "English", "Fran\347ais", "Italiano", "Espa\361ol", "Deutsch"
    };
    private static final String menuTexts[][] = {
        {
            "Start", "Instructions", "Other Versions", "Sound"
        }, {
            "Commencer", "Mode d'emploi", "Autres versions", "Son"
        }, {
            "Inizio", "Istruzioni", "Altre Versioni", "Suono"
        }, {
            "Comienzo", "Instrucciones", "Otras versiones", "Sonido"
        }, {
            "Start", "Anleitungen", "Andere Versionen", "Ton"
        }
    };
    private static final String imageSetNames[][] = {
        {
            null, "Arcade", "Cute"
        }, {
            null, "Arcade", "Mignon"
        }, {
            null, "Arcade", "Grazioso"
        }, {
            null, "Arcade", "Bonito"
        }, {
            null, "Arcade", "Cute"
        }
    };
    /**
     * One row per language in languageNames order. Code reaches entries by fixed index: 8 to 12
     * and 38 are command labels, 19 to 25 the controls page and 26 to 35 the objective pages.
     * Every row must keep the same positions.
     */
    private static final String texts[][] = {
        {
            "HISCORE", "LOADING", "Initialising", "Game Over", "Stage", "Start", "Clear", "Current", "Pause", "Back", 
            "Resume", "End", "Exit", "ON", "OFF", "Score", "S", "Time", "Select", "Controls :", 
            "Use 2, 4, 6, 8 or", "Arrow keys for", "direction.", "Press 5 or FIRE", "to Select.", "", "Objective :", "Guide the frog through", "obstacles that await", "it and help it return", 
            "home (the indented", "areas) across the river.", "Help five home and", "you clear the game.", "", "", "", "", "Next"
        }, {
            "Meill. Score", "Chargement", "Initialisation...", "Partie termin\351e", "\311tape", "D\351marrer", "Compl\351t\351e", "Courant", "Pause", "Retour", 
            "Reprendre", "Fin", "Sortir", "Activ\351", "D\351sactiv\351", "Score", "\311tape", "Temps", "Choisir", "Commandes :", 
            "Appuyez sur 2, 4, 6, 8", "ou sur les touches", "directionnelles pour", "vous d\351placer. Appuyez", "sur 5 ou action pour", "s\351lectionner.", "Objectif :", "Aide la grenouille \340", "franchir les obstacles", 
            "et \340 retourner chez elle", "(zones dentel\351es) de", "l'autre c\364t\351 de la", "rivi\350re. Aides-en cinq", "\340 retourner chez elles", "pour terminer la partie.", "", "", "", 
            "Suivant"
        }, {
            "Miglior punteggio", "Caricando", "Iniziando", "Partita finita", "Livello", "Inizia", "Completo", "Corrente", "Pausa", "Indietro", 
            "Riprendi", "Fine", " Esci ", "S\354", "NO", "Punti", "L", "Tempo", "Seleziona", "Comandi :", 
            "Usa 2, 4, 6, 8", "o i tasti", "direzionali per", "i movimenti.", "", "", "Obiettivo :", "Guida la rana tra gli", "ostacoli e aiutala a", "tornare a casa (aree", 
            "dentellate) al di l\340", "del fiume. Se ne aiuti", "cinque completerai il", "gioco.", "", "", "", "", 
            "Success"
        }, {
            "R\351cord", "Cargando", "Iniciando", "Juego terminado", "Etapa", "\241YA!", "Completado", "Actual", "Pausa", "Atr\341s", 
            "Continuar", "Abandonar", "Salir", "s\355", "no", "Puntos", "E", "Tiempo", "Elegir", "Controles :", 
            "Utilice 2, 4, 6, 8 o", "flechas de direcci\363n.", "Presione 5 para", "seleccionar en el", "men\372.", "", "Objetivo :", "Ayuda a la rana a", "sortear los obst\341culos", 
            "que la rodean y ll\351vala", "de vuelta a casa (la", "zona marcada) a trav\351s", "del r\355o. Tienes que", "llevar a cinco para", "completar el juego.", "", "", "", 
            "Seguir"
        }, {
            "H\366chstpunktzahl", "Lade...", "Initialisieren", "Spiel beendet", "Stufe", "", "Bestanden", "Aktuell", "Pause", "Zur\374ck", 
            "Weiter", "Ende", "Verlassen", "EIN", "AUS", "Punkte", "Stufe", "Zeit", "Auserw\344hlen", "Steuerung :", 
            "2, 4, 6, 8 oder", "Pfeiltasten f\374r", "Richtungen benutzen.", "Zum Ausw\344hlen 5", "oder FIRE dr\374cken.", "", "Ziel :", "Steuere den Frosch", "durch Hindernisse und", 
            "hilf ihm \374ber den Fluss", "nach Hause (einger\374ckte", "Gebiete). Hilf 5", "Fr\366schen und du", "erreichst die n\344chste", "Stufe.", "", "", "", 
            "Vor"
        }
    };
    /**
     * The main menu uses the bare value 0. handleKeyInput treats 4 to 7 as one range, so those
     * values must stay contiguous.
     */
    private static final int STATE_INTRO = -1;
    private static final int STATE_CONTROLS = 1;
    private static final int STATE_VERSIONS = 3;
    private static final int STATE_NEW_GAME = 4;
    private static final int STATE_GAME_OVER = 5;
    private static final int STATE_STAGE_START = 6;
    private static final int STATE_DYING = 7;
    private static final int STATE_HOME = 8;
    private static final int STATE_STAGE_CLEAR = 9;
    private static final int STATE_PAUSE = 10;
    private static final int STATE_PLAY = 12;
    private static final int STATE_LANGUAGE = 13;
    private static final int STATE_OBJECTIVE = 14;
    private static final int STATE_OBJECTIVE_2 = 15;
    /**
     * Frame counters advanced at the top of every pass of run.
     */
    private static int animTimers[] = new int[4];
    private static int scratch[] = new int[2];
    private static int homeFilled[] = new int[5];
    private static int spawnFlags[] = new int[3];
    /**
     * [0] is the stage time left, [1] the banner countdown and [2] the pause and resume delay.
     * paint does all of their counting down.
     */
    private static int stageTimers[] = {
        0, 0, 0
    };
    private static int currentImageSet = 0;
    /**
     * 1 means on, -1 means off.
     */
    private static int soundEnabled = 1;
    private static int state;
    private static int cursor;
    private static int highScore = 0;
    private static int stageTime = 0;
    private static int score = 0;
    private static int selectPressed = 0;
    private static int pauseSelection;
    /**
     * 0 on a state's first frame, 1 once that state's setup has run.
     */
    private static int stateInit;
    /**
     * Set to 1 by any event that costs a life. STATE_PLAY reads it.
     */
    private static int crashed;
    private static int hopCounter;
    private static int stage;
    /**
     * 0 is the road half, 1 the river half.
     */
    private static int mode;
    private static int homesFilled;
    private static int lives;
    private static int frogX;
    private static int frogY;
    private static int frogFrame;
    /**
     * The row the frog is hopping to, or its current row when it is still.
     */
    private static int frogLane;
    private static int hopStep;
    private static int riderDelta;
    /**
     * -1 means no hop in progress.
     */
    private static int hopDirection;
    private static int hopSteps;
    /**
     * Frog row: 1 at the bottom, 2 to 6 the lanes, 7 the top.
     */
    private static int row;
    private static int maxRow;
    /**
     * Column 0 to 5 into the speed, cooldown and gap tables.
     */
    private static int speedLevel;
    /**
     * One row per image set, one column per lane 2 to 6: -1 moves left, 1 moves right.
     */
    private static final int directions[][] = {
        {
            -1, 1, -1, 1, -1
        }, {
            -1, 1, -1, 1, -1
        }, {
            -1, 1, -1, -1, -1
        }
    };
    /**
     * Rows are lanes 2 to 6, and columns are speedLevel.
     */
    private static final int spawnCooldowns[][] = {
        {
            6, 6, 5, 5, 4, 4
        }, {
            6, 6, 5, 5, 4, 4
        }, {
            9, 8, 7, 8, 7, 6
        }, {
            8, 8, 8, 6, 6, 6
        }, {
            8, 8, 8, 6, 6, 6
        }
    };
    /**
     * Road speeds per frame, rows for lanes 2 to 6. Row 3 also moves the wide objects.
     */
    private static final int speeds[][] = {
        {
            2, 3, 4, 2, 3, 4
        }, {
            2, 3, 4, 2, 3, 4
        }, {
            4, 5, 7, 6, 7, 7
        }, {
            2, 4, 6, 4, 6, 6
        }, {
            1, 2, 3, 2, 3, 3
        }
    };
    /**
     * Rows are lanes 2 to 6. Turtles in lanes 2 and 5 move left at these speeds, and logs move
     * right.
     */
    private static final int riverSpeeds[][] = {
        {
            2, 2, 3, 3, 3, 4
        }, {
            1, 2, 3, 2, 3, 3
        }, {
            3, 4, 6, 4, 5, 6
        }, {
            3, 3, 4, 4, 4, 4
        }, {
            2, 3, 4, 2, 4, 5
        }
    };
    /**
     * Turtle ride length per image set, which also sets the spacing of the turtle patterns.
     */
    private static final int turtleLengths[] = {
        14, 17, 17
    };
    /**
     * Size of the round-robin object pool. All object arrays share this index.
     */
    private static final int MAX_OBJECTS = 54;
    private static int nextObjectSlot;
    /**
     * -1 marks a free slot; otherwise the slot holds the lane, 2 to 6.
     */
    private static int objectRows[] = new int[MAX_OBJECTS];
    private static int objectTypes[] = new int[MAX_OBJECTS];
    private static int objectFrames[] = new int[MAX_OBJECTS];
    private static int objectAnimated[] = new int[MAX_OBJECTS];
    /**
     * Positive means the object kills on contact.
     */
    private static int hitWidths[] = new int[MAX_OBJECTS];
    /**
     * Length the frog can stand on; 0 means nothing to ride.
     */
    private static int objectLengths[] = new int[MAX_OBJECTS];
    private static int objectX[] = new int[MAX_OBJECTS];
    private static int objectSpeeds[] = new int[MAX_OBJECTS];
    /**
     * Both arrays are indexed by lane number.
     */
    private static int spawnCountdowns[] = new int[8];
    private static int spawnIndex[] = new int[8];
    private static Font font = Font.getDefaultFont();
    private Command commands[];
    private int activeCommands[];
    private int screenWidth;
    private int screenHeight;
    /**
     * Origin shift added to every drawn coordinate. The constructor sets both to 0.
     */
    private int offsetX;
    private int offsetY;
    private int repaintPending;
    public Player musicPlayer;
    /**
     * 1 while a Pause or Resume delay is counting down, which blocks another one.
     */
    private static int fadeActive = 0;
    private static MIDlet midlet_;
    MidiTrack midiTracks[] = new MidiTrack[7];
    private static final String musicFiles[] = {
        "bgm1.mid", "bgm2.mid", "bgm3.mid", "clear.mid", "over.mid", "start.mid"
    };
    private static int musicStarted = 0;
    private static int bonusFlag = 0;
    private static int pendingKey = 0;
    private static int gameAction = 0;
    String dummy1 = new String();
    String dummy2 = new String();
    /**
     * -1 means no prefetched player.
     */
    private static int currentMusic = -1;

}
