package com.lorrelix.api.model;

import com.lorrelix.softkeyboard.skin.Skin;

import java.util.List;

/**
 * One page of the skin store (api/skin/get_categories/): the featured categories, a page of the
 * regular categories (each with its first skins) out of total, and on every page the banner skins
 * and the ad skins.
 */
public class NewSkinListEntity {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private int total;
        private List<SpecialCategoriesBean> special_categories;
        private List<CategoriesBean> categories;
        private List<Skin> banners;
        private List<Skin> ads;

        /** The heading over the regular categories. */
        public String getName() {
            return name;
        }

        /** How many regular categories there are in all. */
        public int getTotal() {
            return total;
        }

        public List<SpecialCategoriesBean> getSpecial_categories() {
            return special_categories;
        }

        public List<CategoriesBean> getCategories() {
            return categories;
        }

        public List<Skin> getBanners() {
            return banners;
        }

        public List<Skin> getAds() {
            return ads;
        }

        public static class CategoriesBean {
            private int id;
            private String name;
            private String remark;
            private List<Skin> top_skins;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getRemark() {
                return remark;
            }

            public List<Skin> getTop_skins() {
                return top_skins;
            }
        }

        public static class SpecialCategoriesBean extends CategoriesBean {
        }
    }
}
