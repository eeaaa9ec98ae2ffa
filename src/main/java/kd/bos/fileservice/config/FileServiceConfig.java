/*
 * Declares typed configuration entries for watermarking, preview size limits and big-file
 * download, each pairing a lookup key with a default value and a description. Callers read a
 * setting through the ConfigItem getter that matches its type, which hands the key and the default
 * to ConfigurationUtil. getDefault and toString expose the default without any lookup.
 */
package kd.bos.fileservice.config;

import kd.bos.util.ConfigurationUtil;
import kd.bos.util.resource.Resources;

public class FileServiceConfig {

    public static final ConfigItem<Boolean> WATERMARK_OPT_IMAGE_COMPRESS_ENABLE = new ConfigItem<>("watermark.opt.image.compress.enable",true,"image compress");
    public static final ConfigItem<Boolean> WATERMARK_OPT_PDF_ENABLE = new ConfigItem<>("fileservice.watermark.opt.pdf.enable",true,Resources.getString("PDF加水印优化","FileServiceConfig_1","bos-fileservice-sdk", new Object[0]));
    public static final ConfigItem<Boolean> WATERMARK_OPT_PDF_PLAIN = new ConfigItem<>("fileservice.watermark.opt.pdf.plain", Boolean.FALSE,"true : plain random access file, false: mapped");

    public static final ConfigItem<Boolean> PREVIEW_SIZE_LIMIT_ENABLE = new ConfigItem<>("fileservice.preview.limit.enable",false,"Enable preview size limit");
    public static final ConfigItem<Long> PREVIEW_SIZE_LIMIT = new ConfigItem<>("preview.size.limit",0L,"Preview size limit");
    /**
     * 100 * 1024 * 1024L is 104,857,600; the L on the last factor makes the product a long.
     */
    public static final ConfigItem<Long> PREVIEW_SIZE_LIMIT_MAX = new ConfigItem<>("preview.size.limit.max",100 * 1024 * 1024L,"Preview size limit max");
    public static final ConfigItem<Long> PREVIEW_SIZE_LIMIT_4_EXCEL = new ConfigItem<>("fileservice.preview.excel.limit.size",100 * 1024 * 1024L,"Preview size limit to excel file");
    public static final ConfigItem<Boolean> PREVIEW_TRANS_EXCEL_ENABLE = new ConfigItem<>("fileservice.preview.trans.excel.enable",true,"Enable preview of excel trans content");
    public static final ConfigItem<Boolean> PREVIEW_WATERMARK_EXCEL_ENABLE = new ConfigItem<>("fileservice.preview.watermark.excel.enable",true,"Enable preview of excel watermarking");

    /**
     * Kept as a String with default "false", so it has to be read through getString rather than
     * getBoolean.
     */
    public static final ConfigItem<String> DOWNLOAD_BIG_FILE_ENABLE = new ConfigItem<>("fileservice.download.bigfile.enable", "false","Enable download big file model");
    public static final ConfigItem<Long> DOWNLOAD_BIG_FILE_REMOVE_DELAY = new ConfigItem<>("fileservice.download.bigfile.remove.delay", 10L, "download big file model remove delay");
    public static final ConfigItem<String> DOWNLOAD_BIG_FILE_TEMP_DIR = new ConfigItem<>("fileservice.download.bigfile.temp.dir", "", "download big file model temp dir");

    /**
     * Immutable holder of a key, a default and a description; T decides which typed getter may be
     * called on it.
     */
    public static class ConfigItem<T> {
        private final String key;
        private final T defaultValue;
        private final String description;

        public ConfigItem(String key, T defaultValue, String description) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.description = description;
        }

        /**
         * Each typed getter casts the default to its own type, so it must only be called on an
         * item whose T matches: getInt on a Long item throws ClassCastException before any lookup
         * happens.
         */
        public int getInt(){
            return ConfigurationUtil.getInteger(key, (Integer)defaultValue);
        }

        public long getLong(){
            return ConfigurationUtil.getLong(key, (Long)defaultValue);
        }

        public T getDefault(){
            return defaultValue;
        }

        public String getString(){
            return ConfigurationUtil.getString(key,(String)defaultValue);
        }

        public boolean getBoolean(){
            return ConfigurationUtil.getBoolean(key,(Boolean)defaultValue);
        }

        @Override
        public String toString() {
            // Formats the key, the default and the description, for example
            // [preview.size.limit=0,Preview size limit], so it shows the default and not the
            // configured value.
            return  String.format("[%s=%s,%s]",key,defaultValue,description);
        }

        public String getKey() {
            return key;
        }
    }
}
