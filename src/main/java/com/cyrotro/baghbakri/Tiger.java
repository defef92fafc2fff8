/*
 * Tracks one tiger piece by its index into GameBoardView.boardVertexes; move re-reads the
 * coordinate so that the index and position stay in step.
 */
package com.cyrotro.baghbakri;

public class Tiger {
    int[] currentPos = {0, 0};
    int curPosIndex = 0;
    int id;
    public  Tiger(int id, int index) {
        curPosIndex = index;
        currentPos = GameBoardView.boardVertexes[curPosIndex];
        this.id = id;
    }

    public void move(int index) {
        curPosIndex = index;
        currentPos = GameBoardView.boardVertexes[curPosIndex];
    }
}
