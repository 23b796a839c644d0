/*
 * Builds a cave-like tile map. randomMap fills a grid with 1 for live cells and 0 for the rest.
 * automate then runs a birth/survival cellular automaton over that grid for a number of steps,
 * writing the air tile id for live cells and the dirt tile id for the others. generateDouble
 * chains the two with fixed rules, a 0.65 threshold and 50 steps. automate sizes its output from
 * the width and height fields, so the input map must not be larger than that.
 */
package com.fentania.miner.world.level;

public class LevelGen {

    private int width, height;

    public LevelGen(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public byte[][] generateDouble() {
        int[] ruleB = {2, 5, 6, 7, 8};
        int[] ruleS = {1, 2, 4};
        // A cell starts live only when Math.random() is above 0.65, so about 35% begin live.
        byte[][] base = randomMap(.65f,width,height);
        return automate(base,ruleB,ruleS,50);
    }

    // Cellular automaton: ruleB lists neighbour counts that give birth, ruleS those that let a cell survive
    public byte[][] automate(byte[][] map, int[] ruleB, int[] ruleS, int steps) {
        byte[][] newMap = new byte[height][width];
        byte id;
        for(int step = 0;step < steps;step++) {
            for(int y = 0;y < map.length;y++) {
                for(int x = 0;x < map[0].length;x++) {
                    boolean isAlive = false;
                    // Border cells skip this test and keep isAlive false, so the outer ring always
                    // ends up dirt.
                    if(x != 0 && y != 0 && x != map[0].length - 1 && y != map.length - 1) {
                        int aliveTiles = 0;
                        // Summing the neighbour cells counts live ones because the map holds only
                        // 0 or 1.
                        aliveTiles+=map[y][x-1];//Left
                        aliveTiles+=map[y][x+1];//Right
                        aliveTiles+=map[y-1][x-1];//Down & Left
                        aliveTiles+=map[y-1][x];//Down
                        aliveTiles+=map[y-1][x+1];//Down & Right
                        aliveTiles+=map[y+1][x-1];//Up & Left
                        aliveTiles+=map[y+1][x];//Up
                        aliveTiles+=map[y+1][x+1];//Up & Right
                        // With ruleB {2,5,6,7,8}, a dead cell with 5 live neighbours is born, but
                        // one with 3 stays dead.
                        if(map[y][x] == 0 && (contains(ruleB,aliveTiles))) {
                            isAlive = true;
                        }
                        else if(map[y][x] == 1 && (contains(ruleS,aliveTiles))) {
                            isAlive = true;
                        }
                        else
                            isAlive = false;
                    }
                    if(isAlive) {
                            id = Tile.airTile.getId();
                    } else {
                            id = Tile.dirtTile.getId();
                    }
                    newMap[y][x] = id;
                }
            }
            // The next pass reads this one's result, an air cell being a live one.
            for(int y = 0;y < map.length;y++) {
                for(int x = 0;x < map[0].length;x++) {
                    // This writes into the caller's array, so the map passed in is changed.
                    map[y][x] = (byte) (newMap[y][x] == Tile.airTile.getId() ? 1 : 0);
                }
            }
        }
        // The result holds tile ids rather than 0/1. With zero steps it is an all-zero array.
        return newMap;
    }
    private byte[][] randomMap(float percentAreWalls,int width,int height) {
        byte[][] map = new byte[height][width];
        for (int y = 0; y < map.length; y++) {
            for (int x = 0; x < map[0].length; x++) {
                if(Math.random() > percentAreWalls) {
                    map[y][x] = 1;
                } else {
                    map[y][x] = 0;
                }
            }
        }
        return map;
    }
    /**
     * An empty array always gives false.
     */
    private boolean contains(int[] array,int key) {
        for(int i = 0;i < array.length;i++) {
            if(array[i] == key) return true;
        }
        return false;
    }

}
