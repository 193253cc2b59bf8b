package com.garvotec.eggplant.model.entity;

/**
 * A coin package of the wallet, with its price in yuan; selected marks the one chosen.
 */
public class PayProductEntity {
    private String title;
    private String amount;
    private String icon;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * A way to pay, shown by its icon; checked marks the one chosen.
     */
    public static class PayTypeEntity {
        private String icon;
        private boolean checked;

        public String getIcon() {
            return icon;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
