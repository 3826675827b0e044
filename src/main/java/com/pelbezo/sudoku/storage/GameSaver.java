/*
 * Turns a Board or GameStats into a fixed byte layout, and back again, through ByteFileStorage. A
 * saved game holds the elapsed time, difficulty, both 81-cell grids and the player entries.
 * Loading rebuilds the working grid, digit counts and a one-snapshot history from that data. Stats
 * are three groups of four values per difficulty.
 */
package com.pelbezo.sudoku.storage;

import android.content.Context;

import com.pelbezo.sudoku.DebugLog;
import com.pelbezo.sudoku.model.Board;
import com.pelbezo.sudoku.model.FilledCell;
import com.pelbezo.sudoku.model.GameStats;

import java.util.ArrayList;

public class GameSaver {
	
    // Layout: elapsed (8), difficulty (1), puzzle (81), solution (81), cell count (1), then 7 bytes per filled cell.
    public static void saveGame(Context context, Board board, String fileName) {
        ArrayList<FilledCell> filledCells = board.getFilledCells();
        DebugLog.logDebug("***saveGame", "filledCells.size()="+filledCells.size());
        // e.g. 10 entries need 8+1+81+81+1+70 = 242 bytes, which become 246 on disk with the
        // length prefix.
        byte[] bytes = new byte[8+1+81+81+1+filledCells.size()*7];
        ByteFileStorage.writeLong(board.getElapsed(), bytes, 0);
        bytes[8] = (byte)board.getDifficulty();

        int idx = 9;
        int[][] puzzle = board.getPuzzle();
        for (int r = 0; r < 9; r++) {
        	for (int c = 0; c < 9; c++) {
                // Cell values 0 to 9 fit in a byte unchanged.
                bytes[idx] = (byte)puzzle[r][c];
                idx += 1;
            }
        }
        int[][] solution = board.getSolution();
        for (int r = 0; r < 9; r++) {
        	for (int c = 0; c < 9; c++) {
                bytes[idx] = (byte)solution[r][c];
                idx += 1;
            }
        }
        // The count is stored in a single byte, which loadGame reads back as a signed value.
        bytes[idx] = (byte)filledCells.size();
        idx += 1;
        for(int i = 0; i < filledCells.size() ; i ++){
            FilledCell cell = filledCells.get(i);
            bytes[idx] = (byte)cell.getRow();
            idx += 1;
            bytes[idx] = (byte)cell.getCol();
            idx += 1;
            bytes[idx] = (byte)cell.getValue();
            idx += 1;
            // The colour takes 4 bytes, so each cell uses 1+1+1+4 = 7 bytes.
            ByteFileStorage.writeInt(cell.getColor(), bytes, idx);
            idx += 4;
        }
        ByteFileStorage.writeBytes(context, fileName, bytes);
    }
	
    public static Board loadGame(Context context, String fileName){
        Board board = new Board();
        byte[] bytes = ByteFileStorage.readBytes(context, fileName);
        // A missing, unreadable or wrongly sized file yields null rather than an empty board.
        if(bytes==null){
            return null;
        }
        board.setElapsed(ByteFileStorage.readLong(bytes, 0));
        // The byte is widened back to an int; levels 0 to 3 come back unchanged.
        board.setDifficulty(bytes[8]);

        int idx = 9;
        int[][] grid = new int[9][9];

        for (int r = 0; r < 9; r++) {
        	for (int c = 0; c < 9; c++) {
                grid[r][c] = bytes[idx];
                idx += 1;
            }
        }
        board.setPuzzle(grid);
        grid = new int[9][9];
        for (int r = 0; r < 9; r++) {
        	for (int c = 0; c < 9; c++) {
                grid[r][c] = bytes[idx];
                idx += 1;
            }
        }
        board.setSolution(grid);

        int size = bytes[idx];
        idx += 1;
        ArrayList<FilledCell> list = new ArrayList<FilledCell>();
        for(int i = 0; i < size; i ++){
            FilledCell cell = new FilledCell();
            cell.setRow(bytes[idx]);
            idx += 1;
            cell.setCol(bytes[idx]);
            idx += 1;
            cell.setValue(bytes[idx]);
            idx += 1;
            cell.setColor(ByteFileStorage.readInt(bytes, idx));
            idx += 4;
            list.add(cell);
        }
        board.setFilledCells(list);
        // The working grid must be rebuilt from the clues and entries before counting, since
        // setPuzzle and setFilledCells leave it unset.
        board.resetBoard();
        board.applyFilledCells();
        board.recountDigits();
        // The loaded entries become the only undo snapshot, so undo cannot step back past the
        // loaded state; a copy is stored so later edits leave it intact.
        board.replaceHistory(board.copyFilledCells());

        return board;
    }

    public static void saveStats(Context context, GameStats stats, String fileName){
        // 64 = 4 play counts x 4 bytes + 4 win counts x 4 bytes + 4 best times x 8 bytes.
        byte[] bytes = new byte[64];
        int i=0;
        int idx=0;
        for(i=0; i<4; i++){
            ByteFileStorage.writeInt(stats.getPlayCounts()[i], bytes, idx);
            idx += 4;
        }
        for(i=0; i<4; i++){
            ByteFileStorage.writeInt(stats.getWinCounts()[i], bytes, idx);
            idx += 4;
        }
        for(i=0; i<4; i++){
            ByteFileStorage.writeLong(stats.getBestTimes()[i], bytes, idx);
            idx += 8;
        }
        ByteFileStorage.writeBytes(context, fileName, bytes);
    }

    public static GameStats loadStats(Context context, String fileName){
        GameStats stats = new GameStats();
        byte[] bytes = ByteFileStorage.readBytes(context, fileName);
        // When nothing can be read, the fresh all-zero stats are returned, so every best time
        // reads as not set.
        if(bytes != null){
            int idx = 0;
            int i=0;
            for(i=0; i<4; i++){
                stats.setPlayCount(ByteFileStorage.readInt(bytes, idx), i);
                idx += 4;
            }
            for(i=0; i<4; i++){
                stats.setWinCount(ByteFileStorage.readInt(bytes, idx), i);
                idx += 4;
            }
            for(i=0; i<4; i++){
                stats.setBestTime(ByteFileStorage.readLong(bytes, idx), i);
                idx += 8;
            }
        }
        return stats;
    }
}
