package com.cyrotro.baghbakri;

/*
This is the class that represents the goat. This class also has other properties which are required to maintain the game engine
 */

public class Goat {
    //current position of goat
    int[] currentPos = { 0, 0 };

    //index of current position of goat in the board postions
    int curPosIndex = 0;

    //id of the goat
    int id;

    //Max number of goats in game is 24
    final  int maxGoatId = 24;

    //if goat is killed, it is out of the play
    boolean isKilled = false;

    /**
     * Ids above 24 leave the goat at its defaults: position index 0, currentPos {0, 0} and id 0.
     */
    public Goat(int id, int curPos) {
        // limit goat id to maxGoatId. Anything beyond that not be considered
        if(id > maxGoatId) {
            return;
        }
        this.curPosIndex = curPos;
        currentPos = GameBoardView.boardVertexes[curPosIndex];
        this.id = id;
    }

    /**
     * newPos indexes GameBoardView.boardVertexes; currentPos is reread so both fields stay in
     * step.
     */
    public void move(int newPos) {
        this.curPosIndex = newPos;
        currentPos = GameBoardView.boardVertexes[curPosIndex];
    }

    public void kill() {
        isKilled = true;
    }
}
