/*
 * Runs a purchase on its own thread. It sends billing requests one at a time until the count
 * needed for the current purchaseType is reached, the purchase is cancelled, or a request fails.
 * It then applies either the reward or the failure handling to the shared GameCore. The counters
 * in completedPayments and requiredPayments, and purchaseType itself, live on GameCore. Progress
 * is saved after every successful request, so an interrupted purchase resumes at the next unpaid
 * request. Either branch then sets gameState and related fields to move the game on.
 */
package cn.valnevel.app;

final class GameThread extends Thread {
    private final GameCore game;

    GameThread(GameCore game) {
        this.game = game;
    }

    public final synchronized void run() {
        try {
            // Example: with required 2 and completed 0, the loop sends request 1 and then request
            // 2. If request 2 fails, completed stays 1, and the next run starts again at request
            // 2.
            while(this.game.completedPayments[this.game.purchaseType] < this.game.requiredPayments[this.game.purchaseType] && !this.game.paymentCancelled) {
                // The second argument is the 1-based number of the request being sent.
                boolean sent = this.game.billing.pay(this.game.billingCode, this.game.completedPayments[this.game.purchaseType] + 1, true);
                System.out.println(this.game.completedPayments[this.game.purchaseType] + 1);
                if(!sent) {
                    // A refused request is turned into an exception only to leave the loop, and
                    // the count is not incremented.
                    throw new Exception();
                }

                ++this.game.completedPayments[this.game.purchaseType];
                // Saving after each request keeps the stored count in step with what has been
                // paid.
                GameCore.saveProgress(this.game);
            }
        } catch (Exception e) {
            // Any exception, including one thrown from pay, ends the loop. The outcome is then
            // decided by the counts alone.
            System.out.println("Exception");
        }

        // every required request went through: apply the purchase
        if(this.game.completedPayments[this.game.purchaseType] >= this.game.requiredPayments[this.game.purchaseType]) {
            // Types 1, 3, 4, 5 and 6 reset their counter to 0 so they can be bought again. Types 0
            // and 2 keep the full count.
            switch(this.game.purchaseType) {
                case 0:
                    GameCore.saveProgress(this.game);

                    this.game.fullVersion = true;
                    // Both handled unlock states set the same fields and differ only in the second
                    // argument to saveRecord. Any other unlockState only sets fullVersion and
                    // changes the screen.
                    if(this.game.unlockState == -1) {
                        this.game.profile.setStage(0);
                        this.game.unlockState = 1;
                        this.game.unlockFlag = 1;
                        GameCore.storeMode = 2;
                        GameCore.saveRecord(this.game, true);
                    } else if(this.game.unlockState == 1) {
                        this.game.profile.setStage(0);
                        this.game.unlockState = 1;
                        this.game.unlockFlag = 1;
                        GameCore.storeMode = 2;
                        GameCore.saveRecord(this.game, false);
                    }

                    GameCore.setScreen(this.game, 2);
                    this.game.gameState = 3;
                    this.game.unlockDialog = null;
                    break;
                case 1:
                    this.game.completedPayments[this.game.purchaseType] = 0;
                    GameCore.saveProgress(this.game);
                    GameCore.storeMode = 2;
                    this.game.profile.setStage(this.game.profile.getStage());
                    GameCore.saveRecord(this.game, false);
                    this.game.gameState = 3;
                    return;
                case 2:
                    GameCore.saveProgress(this.game);
                    this.game.offerActive = false;
                    GameCore.storeMode = 2;
                    this.game.profile.setStage(this.game.profile.getStage());
                    GameCore.saveRecord(this.game, false);
                    this.game.gameState = 3;
                    return;
                case 3:
                    // Types 3, 5 and 6 add 5, 1 and 3 gems respectively.
                    this.game.profile.setGems(this.game.profile.getGems() + 5);
                    GameCore.saveProfile(this.game, false);
                    this.game.completedPayments[this.game.purchaseType] = 0;
                    GameCore.saveProgress(this.game);
                    this.game.gameState = 15;
                    return;
                case 4:
                    this.game.mapImage = null;
                    this.game.tileImage = null;
                    // Drops the old images and map data, marks the selected level unlocked and
                    // saves it, then rebuilds the map for that level.
                    this.game.unlockedLevels[this.game.selectedLevel] = true;
                    GameCore.saveUnlocks(this.game);
                    this.game.completedPayments[this.game.purchaseType] = 0;
                    GameCore.saveProgress(this.game);
                    this.game.mapData = null;
                    this.game.mapData = new MapData(this.game.selectedLevel);
                    GameCore.initMap(this.game);
                    GameCore.saveRecord(this.game, false);
                    this.game.transition(15, 2, 11);
                    return;
                case 5:
                    this.game.profile.setGems(this.game.profile.getGems() + 1);
                    GameCore.saveProfile(this.game, false);
                    this.game.completedPayments[this.game.purchaseType] = 0;
                    GameCore.saveProgress(this.game);
                    this.game.gameState = 15;
                    return;
                case 6:
                    this.game.profile.setGems(this.game.profile.getGems() + 3);
                    GameCore.saveProfile(this.game, false);
                    this.game.completedPayments[this.game.purchaseType] = 0;
                    GameCore.saveProgress(this.game);
                    this.game.gameState = 15;
                    return;
            }

        } else {
            // purchase incomplete
            switch(this.game.purchaseType) {
                case 0:
                    this.game.gameState = 22;
                    return;
                case 1:
                case 2:
                    // failAction 0 abandons the stage and returns to the first entry. failAction 1
                    // goes back to state 3. Any other value leaves gameState unchanged.
                    if(this.game.failAction == 0) {
                        GameCore.resetStage(this.game, true);
                        this.game.selectedIndex = 0;
                        GameCore.saveProfile(this.game, false);
                        this.game.nextIndex = this.game.selectedIndex + 1;
                        this.game.gameState = 16;
                        GameCore.clearStage(this.game);
                        this.game.pendingData = null;
                        GameCore.releaseResources(this.game);
                        GameCore.setPage(this.game, 1);
                        GameCore.setScreen(this.game, 2);
                        return;
                    }

                    if(this.game.failAction == 1) {
                        this.game.gameState = 3;
                        return;
                    }
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    // Types 3 to 6 return to state 15 whether or not any request went through.
                    this.game.gameState = 15;
            }

        }
    }
}
