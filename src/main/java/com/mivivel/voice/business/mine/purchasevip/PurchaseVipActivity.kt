/*
 * Shows the VIP purchase screen: user ID, name and expiry, a grid of purchasable plans, a fixed
 * three-column feature list and a testimonial list. onCreate builds the views, then asks
 * PurchaseVipRepository for plans and user info; the plan callback creates the grid adapter and
 * selects the first plan. Tapping a plan moves the selection and the price label, and the purchase
 * button hands the selected plan to GooglePayManager2. Results come back through handleMessage,
 * which toggles the loading overlay and refreshes the VIP state from a UserBean.
 */
package com.mivivel.voice.business.mine.purchasevip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import account.AccountStore
import com.blankj.utilcode.util.StringUtils
import com.mivivel.voice.R
import com.mivivel.voice.base.BaseActivity
import com.mivivel.voice.base.LoadingMessageHandler
import com.mivivel.voice.base.Message
import com.mivivel.voice.business.main.MainActivity
import com.mivivel.voice.business.payment.GooglePayManager2
import com.mivivel.voice.net.bean.UserBean
import com.mivivel.voice.utils.AnalyticsUtils
import com.mivivel.voice.utils.TimeFormatUtils
import com.mivivel.voice.utils.ToastUtils
import membership.MembershipManager
import util.ResourceUtils
import java.util.ArrayList
import java.util.Locale

/**
 * VIP界面
 */
class PurchaseVipActivity: BaseActivity(), AdapterView.OnItemClickListener, LoadingMessageHandler, View.OnClickListener {

    /**
     * Stays null until the plan list arrives; onClick and purchaseVipItem treat null as no plans
     * loaded.
     */
    private var adapter: PurchaseVipAdapter? = null

    private lateinit var items : ArrayList<PurchaseVipItem>

    private lateinit var rechargePresenter: GooglePayManager2

    private lateinit var gvRecharge: GridView

    private lateinit var tvUserID: TextView
    private lateinit var tvUserName: TextView
    private lateinit var tvExpireDate: TextView
    private lateinit var tvVipPrice: TextView
    protected lateinit var rvIntroduce: RecyclerView
    protected lateinit var rvSay: RecyclerView
    protected lateinit var ibPurchase: ImageButton
    private lateinit var loading: RelativeLayout

    protected lateinit var introduceAdapter: PurchaseVipIntroAdapter
    protected lateinit var sayAdapter: PurchaseVipSayAdapter

    private lateinit var ivVipIcon: ImageView

    /**
     * When true, a user result in handleMessage resets membership, opens MainActivity and closes
     * this screen with RESULT_OK.
     */
    var isFinish = false

    private var presenter: PurchaseVipRepository? = null

    /**
     * Time in milliseconds of the last accepted purchase tap, used for the one-second debounce in
     * onClick.
     */
    var lastClickTime = 0L

    private var rlTop: RelativeLayout? = null
    private var rlPurchase: RelativeLayout? = null
    protected lateinit var tvPriceShow: TextView

    /**
     * Both lists hold one fixed entry each, and their text is resolved through StringUtils when
     * the activity object is constructed.
     */
    protected val introduceItems = arrayListOf(
        PurchaseVipIntroItem(
            R.drawable.purchase_no_ad,
            StringUtils.getString(R.string.item_introduce_title_0)
        ),
    )

    protected val sayItems = arrayListOf(
        PurchaseVipSayItem(
            R.drawable.ic_vip_say_avatar_01,
            StringUtils.getString(R.string.item_say_content_0)
        ),
    )


    /**
     * Codes 1 and 2 only toggle the loading overlay; any other code must carry a UserBean in obj,
     * since it is cast without a check. After the optional exit path the VIP display is still
     * updated, with isVip equal to 1 meaning VIP.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
            1 -> {
                showLoading()
            }
            2 -> {
                hideLoading()
            }
            else -> {
                val event = message.obj as UserBean
                hideLoading()
                if (isFinish) {
                    MembershipManager.getInstance().reset()
                    val intent2 = Intent(this, MainActivity::class.java)
                    startActivity(intent2)
                    setResult(Activity.RESULT_OK, Intent())
                    finish()
                }
                val isVip = event.isVip == 1
                updateVIP(isVip, event.expireTime)
            }
        }
    }

    override fun hideLoading() {
        loading.visibility = View.GONE
    }

    /**
     * Must run before the repository callbacks in onCreate, because those write to gvRecharge and
     * tvPriceShow; every lookup uses !!, so a missing view id fails here.
     */
    fun initView() {
        tvUserID = findViewById<TextView>(R.id.tv_vip_Id)!!
        tvUserName = findViewById<TextView>(R.id.tv_vip_name)!!
        tvExpireDate = findViewById<TextView>(R.id.tv_vip_expire_date)!!
        tvVipPrice = findViewById<TextView>(R.id.tv_vip_price)!!
        tvPriceShow = findViewById<TextView>(R.id.tv_price_show)!!
        ibPurchase = findViewById<ImageButton>(R.id.ib_purchase_now)!!
        ibPurchase.setOnClickListener(this)
        gvRecharge = findViewById<GridView>(R.id.gv_vip_option)!!
        // Locale.UK is passed so the formatting of the placeholders does not follow the device
        // locale.
        tvUserID.text = String.format(Locale.UK, ResourceUtils.getString(R.string.mine_user_info_id), AccountStore.getUserId())
        tvUserName.text = String.format(Locale.UK, StringUtils.getString(R.string.mine_user_info_name), AccountStore.getUserName())
        rvIntroduce = findViewById<RecyclerView>(R.id.rv_introduce)!!
        rvIntroduce.layoutManager = StaggeredGridLayoutManager(
            3,
            StaggeredGridLayoutManager.VERTICAL
        )
        introduceAdapter = PurchaseVipIntroAdapter(this)
        introduceAdapter.setData(introduceItems)
        rvIntroduce.adapter = introduceAdapter
        rvIntroduce.isNestedScrollingEnabled = false
        loading = findViewById<RelativeLayout>(R.id.loading)!!


        rvSay = findViewById<RecyclerView>(R.id.rv_say)!!
        rvSay.layoutManager = LinearLayoutManager(this)
        sayAdapter = PurchaseVipSayAdapter(this)
        sayAdapter.setData(sayItems)
        rvSay.adapter = sayAdapter

        updateUserInfo()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ib_purchase_now) {
            // Example: an accepted tap at 5000 ms blocks a tap at 5600 ms (600 < 1000) but allows
            // one at 6100 ms. The time is stored before the adapter check, so a tap that only
            // shows the no-network toast also starts the window.
            if (System.currentTimeMillis() - lastClickTime < 1000) {    // 防止快速点击购买导致弹起多个支付界面
                return
            }
            lastClickTime = System.currentTimeMillis()

            // adapter is still null if the plan request has not called back yet, and that case is
            // reported as no network.
            if (adapter == null) {
                ToastUtils.showToastRes(R.string.no_network)
                return
            }
            // The selected grid position is resolved through the repository, so the adapter and
            // the repository must index the same list.
            val item = presenter!!.getItem(adapter!!.selectedPosition)
            rechargePresenter.createOrder(
                this,
                Message.createMessage(this
                ), item
            )
            AnalyticsUtils.logEvent(
                "2010004",
                "会员页点击立即购买"
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_vip)

        setLeftButton(R.drawable.nav_back)
        setTopTitle("VIP")
        setTopBackground(R.color.bgPurchase)

        initView()


        // Created after initView and before any tap can reach onClick, which uses it without a
        // check.
        rechargePresenter = GooglePayManager2()
        val rp = PurchaseVipRepository()
        presenter = rp
        // The callback expects at least one plan, since it reads items[0] for the default price
        // label; selectPosition(0) and that label keep the grid and the button in step.
        rp.requestPurchaseVipItems {
            items = rp.getItemList()
            adapter = PurchaseVipAdapter(items, R.layout.item_vip_option)

            // 默认选中第一个
            adapter!!.selectPosition(0)

            setPurchaseButtonText(items[0].symbol + items[0].cost)

            gvRecharge.adapter = adapter
            gvRecharge.onItemClickListener = this
        }
        // onResume makes the same request, so user info is requested twice on first launch.
        rp.requestUserInfo {
            updateUserInfo()
        }

    }

    /**
     * Every tap is logged, but the selection and the price label change only when a different plan
     * is tapped; tapping the selected one again changes nothing else.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val item = adapter!!.getItem(position)
        AnalyticsUtils.logEvent(
            "2010003",
            "点击套餐次数"
        )
        if (!item.isSelect) {
            adapter!!.selectPosition(position)
            setPurchaseButtonText(item.symbol + item.cost)
        }
    }

    override fun onLeftClick(v: View) {
        super.onLeftClick(v)
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // presenter is set in onCreate, which runs before onResume, so the !! holds; the expiry
        // text is refreshed each time the screen returns to the foreground.
        presenter!!.requestUserInfo {   // 更新数据
            updateUserInfo()
        }
    }

    fun setPurchaseButtonText(text: String) {
        tvPriceShow.text = text
    }

    override fun showLoading() {
        loading.visibility = View.VISIBLE
    }

    fun showMessage(str: String) {
    }

    /**
     * Reads VIP state from AccountStore, not from a server result; the icon is switched to the VIP
     * drawable only when the user is VIP and is never switched back here.
     */
    fun updateUserInfo() {
            if (AccountStore.isVip()) {
                tvExpireDate.visibility = View.VISIBLE
                tvExpireDate.text = String.format(
                    Locale.UK,
                    StringUtils.getString(R.string.vip_expiration_recharged),
                    AccountStore.getVipExpiryText()
                )
            } else {
                tvExpireDate.visibility = View.GONE
            }
        ivVipIcon = findViewById<ImageView>(R.id.iv_no_vip_icon)!!


        if (AccountStore.isVip()) {
            ivVipIcon.setBackgroundResource(R.drawable.mine_vip)
        }
    }

    /**
     * Unlike updateUserInfo, the expiry text follows the passed flag and timestamp, formatted as
     * yyyy-MM-dd HH:mm, while the icon still follows AccountStore.isVip().
     */
    fun updateVIP(isVip: Boolean, expireTime: Long) {
        Log.e("TAG", "updateVIP: $isVip$expireTime")
        if (isVip) {
            tvExpireDate.visibility = View.VISIBLE
            tvExpireDate.text = String.format(
                Locale.UK,
                StringUtils.getString(R.string.vip_expiration_recharged),
                TimeFormatUtils.formatTimestamp(
                    expireTime,
                    "yyyy-MM-dd HH:mm"
                )
            )
        } else {
            tvExpireDate.visibility = View.GONE
        }
        ivVipIcon = findViewById<ImageView>(R.id.iv_no_vip_icon)!!


        if (AccountStore.isVip()) {
            ivVipIcon.setBackgroundResource(R.drawable.mine_vip)
        }
    }

    /**
     * Null until both the repository and the plan adapter exist; otherwise it is the plan at the
     * adapter's selected position.
     */
    val purchaseVipItem: PurchaseVipItem?
        get() = if (adapter == null || presenter == null) {
            null
        } else {
            presenter!!.getItem(adapter!!.selectedPosition)
        }

}
