/*
 * Maps countries to international dialing prefixes using one static table whose rows hold an
 * uppercase ISO code, a prefix string, a Chinese name and an English name. getAllCountryList turns
 * every row into a CallAreaCodeBean for display, naming each country through the platform locale
 * rather than the table's name columns. getAutoCountryCode picks a single row for the device: it
 * tries the SIM country first, then the default locale's country, and falls back to a fixed China
 * row when neither matches. The table is the only shared state and neither method writes to it, so
 * they can be called in any order and as often as needed.
 */
package com.mivivel.voice.business.internetcall.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivivel.voice.business.internetcall.bean.CallAreaCodeBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and keeps no per-instance state. The table is sorted by ISO code and
 * has one row per code, but prefixes repeat: CA and US both map to "+1", and KZ and RU both map to
 * "+7", so a prefix alone cannot identify a country. Some prefixes carry extra characters, such as
 * "+1-268" or "+1-809/829/849", and every method here passes them on exactly as written.
 */
public class AreaCodeUtils {
    //ISO country code in UPPERCASE  |  Telephone area code  | Chinese name of country  |  English name
    private static final List<String[]> COUNTRY_CODES = Arrays.asList(
            new String[]{"AD", "+376", "安道尔", "Andorra"},
            new String[]{"AE", "+971", "阿联酋", "United Arab Emirates"},
            new String[]{"AF", "+93", "阿富汗", "Afghanistan"},
            new String[]{"AG", "+1-268", "安提瓜和巴布达", "Antigua and Barbuda"},
            new String[]{"AI", "+1-264", "安圭拉", "Anguilla"},
            new String[]{"AL", "+355", "阿尔巴尼亚", "Albania"},
            new String[]{"AM", "+374", "亚美尼亚", "Armenia"},
            new String[]{"AO", "+244", "安哥拉", "Angola"},
            new String[]{"AR", "+54", "阿根廷", "Argentina"},
            new String[]{"AS", "+1-684", "美属萨摩亚", "American Samoa"},
            new String[]{"AT", "+43", "奥地利", "Austria"},
            new String[]{"AU", "+61", "澳大利亚", "Australia"},
            new String[]{"AW", "+297", "阿鲁巴", "Aruba"},
            new String[]{"AZ", "+994", "阿塞拜疆", "Azerbaijan"},
            new String[]{"BA", "+387", "波黑", "Bosnia and Herzegovina"},
            new String[]{"BB", "+1-246", "巴巴多斯", "Barbados"},
            new String[]{"BD", "+880", "孟加拉国", "Bangladesh"},
            new String[]{"BE", "+32", "比利时", "Belgium"},
            new String[]{"BF", "+226", "布基纳法索", "Burkina Faso"},
            new String[]{"BG", "+359", "保加利亚", "Bulgaria"},
            new String[]{"BH", "+973", "巴林", "Bahrain"},
            new String[]{"BI", "+257", "布隆迪", "Burundi"},
            new String[]{"BJ", "+229", "贝宁", "Benin"},
            new String[]{"BM", "+1-441", "百慕大", "Bermuda"},
            new String[]{"BN", "+673", "文莱", "Brunei"},
            new String[]{"BO", "+591", "玻利维亚", "Bolivia"},
            new String[]{"BR", "+55", "巴西", "Brazil"},
            new String[]{"BS", "+1-242", "巴哈马", "Bahamas"},
            new String[]{"BT", "+975", "不丹", "Bhutan"},
            new String[]{"BW", "+267", "博茨瓦纳", "Botswana"},
            new String[]{"BY", "+375", "白俄罗斯", "Belarus"},
            new String[]{"BZ", "+501", "伯利兹", "Belize"},
            new String[]{"CA", "+1", "加拿大", "Canada"},
            new String[]{"CD", "+243", "刚果（金）", "Congo DR"},
            new String[]{"CF", "+236", "中非", "Central African Republic"},
            new String[]{"CG", "+242", "刚果（布）", "Congo Republic"},
            new String[]{"CH", "+41", "瑞士", "Switzerland"},
            new String[]{"CI", "+225", "科特迪瓦", "Cote d'Ivoire"},
            new String[]{"CK", "+682", "库克群岛", "Cook Islands"},
            new String[]{"CL", "+56", "智利", "Chile"},
            new String[]{"CM", "+237", "喀麦隆", "Cameroon"},
            new String[]{"CN", "+86", "中国", "China"},
            new String[]{"CO", "+57", "哥伦比亚", "Colombia"},
            new String[]{"CR", "+506", "哥斯达黎加", "Costa Rica"},
            new String[]{"CU", "+53", "古巴", "Cuba"},
            new String[]{"CV", "+238", "佛得角", "Cape Verde"},
            new String[]{"CY", "+357", "塞浦路斯", "Cyprus"},
            new String[]{"CZ", "+420", "捷克", "Czech Republic"},
            new String[]{"DE", "+49", "德国", "Germany"},
            new String[]{"DJ", "+253", "吉布提", "Djibouti"},
            new String[]{"DK", "+45", "丹麦", "Denmark"},
            new String[]{"DM", "+1-767", "多米尼克", "Dominica"},
            new String[]{"DO", "+1-809/829/849", "多米尼加", "Dominican Republic"},
            new String[]{"DZ", "+213", "阿尔及利亚", "Algeria"},
            new String[]{"EC", "+593", "厄瓜多尔", "Ecuador"},
            new String[]{"EE", "+372", "爱沙尼亚", "Estonia"},
            new String[]{"EG", "+20", "埃及", "Egypt"},
            new String[]{"ER", "+291", "厄立特里亚", "Eritrea"},
            new String[]{"ES", "+34", "西班牙", "Spain"},
            new String[]{"ET", "+251", "埃塞俄比亚", "Ethiopia"},
            new String[]{"FI", "+358", "芬兰", "Finland"},
            new String[]{"FJ", "+679", "斐济", "Fiji"},
            new String[]{"FK", "+500", "福克兰群岛", "Falkland Islands"},
            new String[]{"FM", "+691", "密克罗尼西亚", "Micronesia"},
            new String[]{"FO", "+298", "法罗群岛", "Faroe Islands"},
            new String[]{"FR", "+33", "法国", "France"},
            new String[]{"GA", "+241", "加蓬", "Gabon"},
            new String[]{"GB", "+44", "英国", "United Kingdom"},
            new String[]{"GD", "+1-473", "格林纳达", "Grenada"},
            new String[]{"GE", "+995", "格鲁吉亚", "Georgia"},
            new String[]{"GF", "+594", "法属圭亚那", "French Guiana"},
            new String[]{"GH", "+233", "加纳", "Ghana"},
            new String[]{"GI", "+350", "直布罗陀", "Gibraltar"},
            new String[]{"GL", "+299", "格陵兰", "Greenland"},
            new String[]{"GM", "+220", "冈比亚", "Gambia"},
            new String[]{"GN", "+224", "几内亚", "Guinea"},
            new String[]{"GP", "+590", "瓜德罗普", "Guadeloupe"},
            new String[]{"GQ", "+240", "赤道几内亚", "Equatorial Guinea"},
            new String[]{"GR", "+30", "希腊", "Greece"},
            new String[]{"GT", "+502", "危地马拉", "Guatemala"},
            new String[]{"GU", "+1-671", "关岛", "Guam"},
            new String[]{"GW", "+245", "几内亚比绍", "Guinea-Bissau"},
            new String[]{"GY", "+592", "圭亚那", "Guyana"},
            new String[]{"HK", "+852", "中国香港", "Hong Kong"},
            new String[]{"HN", "+504", "洪都拉斯", "Honduras"},
            new String[]{"HR", "+385", "克罗地亚", "Croatia"},
            new String[]{"HT", "+509", "海地", "Haiti"},
            new String[]{"HU", "+36", "匈牙利", "Hungary"},
            new String[]{"ID", "+62", "印度尼西亚", "Indonesia"},
            new String[]{"IE", "+353", "爱尔兰", "Ireland"},
            new String[]{"IL", "+972", "以色列", "Israel"},
            new String[]{"IN", "+91", "印度", "India"},
            new String[]{"IQ", "+964", "伊拉克", "Iraq"},
            new String[]{"IR", "+98", "伊朗", "Iran"},
            new String[]{"IS", "+354", "冰岛", "Iceland"},
            new String[]{"IT", "+39", "意大利", "Italy"},
            new String[]{"JM", "+1-876", "牙买加", "Jamaica"},
            new String[]{"JO", "+962", "约旦", "Jordan"},
            new String[]{"JP", "+81", "日本", "Japan"},
            new String[]{"KE", "+254", "肯尼亚", "Kenya"},
            new String[]{"KG", "+996", "吉尔吉斯斯坦", "Kyrgyzstan"},
            new String[]{"KH", "+855", "柬埔寨", "Cambodia"},
            new String[]{"KI", "+686", "基里巴斯", "Kiribati"},
            new String[]{"KM", "+269", "科摩罗", "Comoros"},
            new String[]{"KN", "+1-869", "圣基茨和尼维斯", "Saint Kitts and Nevis"},
            new String[]{"KP", "+850", "朝鲜", "North Korea"},
            new String[]{"KR", "+82", "韩国", "South Korea"},
            new String[]{"KW", "+965", "科威特", "Kuwait"},
            new String[]{"KY", "+1-345", "开曼群岛", "Cayman Islands"},
            new String[]{"KZ", "+7", "哈萨克斯坦", "Kazakhstan"},
            new String[]{"LA", "+856", "老挝", "Laos"},
            new String[]{"LB", "+961", "黎巴嫩", "Lebanon"},
            new String[]{"LC", "+1-758", "圣卢西亚", "Saint Lucia"},
            new String[]{"LI", "+423", "列支敦士登", "Liechtenstein"},
            new String[]{"LK", "+94", "斯里兰卡", "Sri Lanka"},
            new String[]{"LR", "+231", "利比里亚", "Liberia"},
            new String[]{"LS", "+266", "莱索托", "Lesotho"},
            new String[]{"LT", "+370", "立陶宛", "Lithuania"},
            new String[]{"LU", "+352", "卢森堡", "Luxembourg"},
            new String[]{"LV", "+371", "拉脱维亚", "Latvia"},
            new String[]{"LY", "+218", "利比亚", "Libya"},
            new String[]{"MA", "+212", "摩洛哥", "Morocco"},
            new String[]{"MC", "+377", "摩纳哥", "Monaco"},
            new String[]{"MD", "+373", "摩尔多瓦", "Moldova"},
            new String[]{"ME", "+382", "黑山", "Montenegro"},
            new String[]{"MG", "+261", "马达加斯加", "Madagascar"},
            new String[]{"MH", "+692", "马绍尔群岛", "Marshall Islands"},
            new String[]{"MK", "+389", "北马其顿", "North Macedonia"},
            new String[]{"ML", "+223", "马里", "Mali"},
            new String[]{"MM", "+95", "缅甸", "Myanmar"},
            new String[]{"MN", "+976", "蒙古", "Mongolia"},
            new String[]{"MO", "+853", "中国澳门", "Macau"},
            new String[]{"MP", "+1-670", "北马里亚纳", "Northern Mariana Islands"},
            new String[]{"MQ", "+596", "马提尼克", "Martinique"},
            new String[]{"MR", "+222", "毛里塔尼亚", "Mauritania"},
            new String[]{"MS", "+1-664", "蒙特塞拉特", "Montserrat"},
            new String[]{"MT", "+356", "马耳他", "Malta"},
            new String[]{"MU", "+230", "毛里求斯", "Mauritius"},
            new String[]{"MV", "+960", "马尔代夫", "Maldives"},
            new String[]{"MW", "+265", "马拉维", "Malawi"},
            new String[]{"MX", "+52", "墨西哥", "Mexico"},
            new String[]{"MY", "+60", "马来西亚", "Malaysia"},
            new String[]{"MZ", "+258", "莫桑比克", "Mozambique"},
            new String[]{"NA", "+264", "纳米比亚", "Namibia"},
            new String[]{"NC", "+687", "新喀里多尼亚", "New Caledonia"},
            new String[]{"NE", "+227", "尼日尔", "Niger"},
            new String[]{"NF", "+672", "诺福克岛", "Norfolk Island"},
            new String[]{"NG", "+234", "尼日利亚", "Nigeria"},
            new String[]{"NI", "+505", "尼加拉瓜", "Nicaragua"},
            new String[]{"NL", "+31", "荷兰", "Netherlands"},
            new String[]{"NO", "+47", "挪威", "Norway"},
            new String[]{"NP", "+977", "尼泊尔", "Nepal"},
            new String[]{"NR", "+674", "瑙鲁", "Nauru"},
            new String[]{"NU", "+683", "纽埃", "Niue"},
            new String[]{"NZ", "+64", "新西兰", "New Zealand"},
            new String[]{"OM", "+968", "阿曼", "Oman"},
            new String[]{"PA", "+507", "巴拿马", "Panama"},
            new String[]{"PE", "+51", "秘鲁", "Peru"},
            new String[]{"PF", "+689", "法属波利尼西亚", "French Polynesia"},
            new String[]{"PG", "+675", "巴布亚新几内亚", "Papua New Guinea"},
            new String[]{"PH", "+63", "菲律宾", "Philippines"},
            new String[]{"PK", "+92", "巴基斯坦", "Pakistan"},
            new String[]{"PL", "+48", "波兰", "Poland"},
            new String[]{"PM", "+508", "圣皮埃尔和密克隆", "Saint Pierre and Miquelon"},
            new String[]{"PR", "+1-787/939", "波多黎各", "Puerto Rico"},
            new String[]{"PT", "+351", "葡萄牙", "Portugal"},
            new String[]{"PW", "+680", "帕劳", "Palau"},
            new String[]{"PY", "+595", "巴拉圭", "Paraguay"},
            new String[]{"QA", "+974", "卡塔尔", "Qatar"},
            new String[]{"RE", "+262", "留尼汪", "Reunion"},
            new String[]{"RO", "+40", "罗马尼亚", "Romania"},
            new String[]{"RS", "+381", "塞尔维亚", "Serbia"},
            new String[]{"RU", "+7", "俄罗斯", "Russia"},
            new String[]{"RW", "+250", "卢旺达", "Rwanda"},
            new String[]{"SA", "+966", "沙特阿拉伯", "Saudi Arabia"},
            new String[]{"SB", "+677", "所罗门群岛", "Solomon Islands"},
            new String[]{"SC", "+248", "塞舌尔", "Seychelles"},
            new String[]{"SD", "+249", "苏丹", "Sudan"},
            new String[]{"SE", "+46", "瑞典", "Sweden"},
            new String[]{"SG", "+65", "新加坡", "Singapore"},
            new String[]{"SH", "+290", "圣赫勒拿", "Saint Helena"},
            new String[]{"SI", "+386", "斯洛文尼亚", "Slovenia"},
            new String[]{"SK", "+421", "斯洛伐克", "Slovakia"},
            new String[]{"SL", "+232", "塞拉利昂", "Sierra Leone"},
            new String[]{"SM", "+378", "圣马力诺", "San Marino"},
            new String[]{"SN", "+221", "塞内加尔", "Senegal"},
            new String[]{"SO", "+252", "索马里", "Somalia"},
            new String[]{"SR", "+597", "苏里南", "Suriname"},
            new String[]{"SS", "+211", "南苏丹", "South Sudan"},
            new String[]{"ST", "+239", "圣多美和普林西比", "Sao Tome and Principe"},
            new String[]{"SV", "+503", "萨尔瓦多", "El Salvador"},
            new String[]{"SY", "+963", "叙利亚", "Syria"},
            new String[]{"SZ", "+268", "斯威士兰", "Eswatini"},
            new String[]{"TC", "+1-649", "特克斯和凯科斯群岛", "Turks and Caicos Islands"},
            new String[]{"TD", "+235", "乍得", "Chad"},
            new String[]{"TG", "+228", "多哥", "Togo"},
            new String[]{"TH", "+66", "泰国", "Thailand"},
            new String[]{"TJ", "+992", "塔吉克斯坦", "Tajikistan"},
            new String[]{"TK", "+690", "托克劳", "Tokelau"},
            new String[]{"TL", "+670", "东帝汶", "Timor-Leste"},
            new String[]{"TM", "+993", "土库曼斯坦", "Turkmenistan"},
            new String[]{"TN", "+216", "突尼斯", "Tunisia"},
            new String[]{"TO", "+676", "汤加", "Tonga"},
            new String[]{"TR", "+90", "土耳其", "Turkey"},
            new String[]{"TT", "+1-868", "特立尼达和多巴哥", "Trinidad and Tobago"},
            new String[]{"TV", "+688", "图瓦卢", "Tuvalu"},
            new String[]{"TW", "+886", "中国台湾", "Taiwan"},
            new String[]{"TZ", "+255", "坦桑尼亚", "Tanzania"},
            new String[]{"UA", "+380", "乌克兰", "Ukraine"},
            new String[]{"UG", "+256", "乌干达", "Uganda"},
            new String[]{"US", "+1", "美国", "United States"},
            new String[]{"UY", "+598", "乌拉圭", "Uruguay"},
            new String[]{"UZ", "+998", "乌兹别克斯坦", "Uzbekistan"},
            new String[]{"VA", "+379", "梵蒂冈", "Vatican City"},
            new String[]{"VC", "+1-784", "圣文森特和格林纳丁斯", "Saint Vincent"},
            new String[]{"VE", "+58", "委内瑞拉", "Venezuela"},
            new String[]{"VG", "+1-284", "英属维尔京群岛", "British Virgin Islands"},
            new String[]{"VI", "+1-340", "美属维尔京群岛", "US Virgin Islands"},
            new String[]{"VN", "+84", "越南", "Vietnam"},
            new String[]{"VU", "+678", "瓦努阿图", "Vanuatu"},
            new String[]{"WF", "+681", "瓦利斯和富图纳", "Wallis and Futuna"},
            new String[]{"WS", "+685", "萨摩亚", "Samoa"},
            new String[]{"YE", "+967", "也门", "Yemen"},
            new String[]{"ZA", "+27", "南非", "South Africa"},
            new String[]{"ZM", "+260", "赞比亚", "Zambia"},
            new String[]{"ZW", "+263", "津巴布韦", "Zimbabwe"}
    );


    /**
     * Builds a new ArrayList on each call, so callers may sort, filter or append to the result
     * without touching the table or affecting later calls. The table is a fixed non-empty literal,
     * so the returned list is never empty.
     */
    public static List<CallAreaCodeBean> getAllCountryList() {
        List<CallAreaCodeBean> list = new ArrayList<>();
        // Rows are visited in table order, which is alphabetical by ISO code. The localized names
        // are not re-sorted, so in most display languages the resulting list is not alphabetical
        // by the name the user sees.
        for (String[] s : COUNTRY_CODES) {
            // The shown name comes from Locale.getDisplayCountry for the device's current locale. The Chinese
            // and English columns are not used here, so the labels follow a change of system
            // language.
            String countryName = new Locale("", s[0]).getDisplayCountry(Locale.getDefault());
            // The prefix is copied verbatim, including any hyphen or slash. For the DO row, for
            // example, the bean receives "+1-809/829/849" as one string and not three separate
            // codes.
            String countryCode = s[1];
            // Only the localized name and the prefix reach the bean. The ISO code and both table
            // name columns are dropped, so two beans can share a prefix, as Canada and the United
            // States do with "+1".
            list.add(new CallAreaCodeBean(countryName, countryCode));
        }
        // The result holds exactly one bean per table row, so its size always equals the number of
        // rows in the table.
        return list;
    }


    /**
     * 根据SIM卡或系统区域获取当前国家
     *
     * @return string[] 0：国家缩写|1：区号|2：国家名-中文|3：国家名-英文
     */
    public static String[] getAutoCountryCode(Context context) {
        // Starts empty so that a failed or skipped SIM lookup still leaves a value the emptiness
        // check below can test. Either case then routes to the locale fallback.
        String networkCountryIso = "";
        // 1.通过SIM卡获取国家
        try {
            // The try/catch means any failure in this step only prints a stack trace and drops
            // through to the locale branch instead of propagating. That includes a null context,
            // which throws on the getSystemService call.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService may return null when the telephony service is unavailable. The
            // guard then leaves the value empty rather than throwing.
            if (tm != null) {
                // The SIM country comes back as a two-letter code, normally lowercase such as
                // "gb". It is empty when no SIM is present, and that case is handled by the
                // emptiness check below.
                networkCountryIso = tm.getSimCountryIso();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed here. Because of this, the method never throws from
            // the SIM step and always goes on to return some row.
            e.printStackTrace();
        }
        // 2.通过系统区域获取国家
        if (TextUtils.isEmpty(networkCountryIso)) {
            // getCountry returns the uppercase region of the default locale, such as "US" for
            // en_US. It returns an empty string when the locale has no region, for example a plain
            // "zh" locale. An empty value matches no row and so ends in the China fallback after
            // the loop.
            networkCountryIso = Locale.getDefault().getCountry();
        }
        // 3.从列表中匹配
        for (String[] values : COUNTRY_CODES) {
            // equalsIgnoreCase lets the lowercase SIM value match the uppercase table codes. With
            // a SIM reporting "gb", the GB row matches and the method returns {"GB", "+44", ...}.
            // With no SIM and a default locale of en_US, "US" matches and the prefix is "+1". The
            // first match wins, and since codes are unique, at most one row can match.
            if (values[0].equalsIgnoreCase(networkCountryIso)) {
                // Returns the row array held inside the table itself, not a copy. A caller writing
                // into it would change what both methods report afterwards, so the result must be
                // treated as read-only. Positions follow the column order described above the
                // table. When the loop ends without a match, a new array with the same values as
                // the CN row is returned instead, so that result can be modified freely.
                return values;
            }
        }
        // 4.默认中国
        return new String[]{"CN", "+86", "中国", "China"};
    }
}
