package net.norterel.restotablet.integration.test.ui

import net.norterel.restotablet.mvc.model.PedidoAtendimentoDTO
import reflect.GsonTypeAdapters

/** Permite desserializar JSON em uma lista de pedidos. */
class PedidoListTypeToken : GsonTypeAdapters<List<PedidoAtendimentoDTO>>()
